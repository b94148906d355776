/*
 * Builds on a delegating DataInput to read a run of ints, check that the next int equals an
 * expected value, and skip one int.
 */
package app.text

import io.wrap.DelegatingDataInput
import java.io.DataInput
import java.io.IOException

/**
 * A null input throws NullPointerException here through the !! operator.
 */
class ChunkReader(input: DataInput?) : DelegatingDataInput(input!!) {

    @Throws(IOException::class)
    fun readIntArray(count: Int): IntArray {
        val result = IntArray(count)

        for (i in 0 until count) {
            result[i] = readInt()
        }

        return result
    }

    @Throws(IOException::class)
    fun expectInt(expectedValue: Int) {
        val value = readInt()
        if (value != expectedValue) {
            throw IOException(String.format("Expected: 0x%08x, got: 0x%08x", expectedValue, value))
        }
    }

    @Throws(IOException::class)
    fun skipInt() {
        // Integer.SIZE / Byte.SIZE_BITS is 32 / 8 = 4, the byte width of one int.
        skipBytes(Integer.SIZE / Byte.SIZE_BITS)
    }

}
