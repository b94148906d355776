/*
 * Implements DataInput over an InputStream so that chars, shorts, ints, longs, floats and doubles
 * are decoded low byte first, while other reads pass straight to a DataInputStream. One shared
 * 8-byte buffer holds each value's raw bytes, so calls on one instance must not overlap.
 */
package app.text

import java.io.DataInput
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class LittleEndianInput(private val stream: InputStream) : DataInput {
    private val dataStream = DataInputStream(stream)
    /**
     * Sized for the widest value, a long. Every multi-byte read overwrites the front of this
     * buffer.
     */
    private val buffer = ByteArray(8)

    @Throws(IOException::class)
    override fun readBoolean(): Boolean = dataStream.readBoolean()

    @Throws(IOException::class)
    override fun readByte(): Byte = dataStream.readByte()

    @Throws(IOException::class)
    override fun readChar(): Char {
        dataStream.readFully(buffer, 0, 2)
        // For example, bytes 0x41, 0x00 give 0x0041, which is 'A'. The masks stop a high byte from
        // sign-extending.
        return (((buffer[0].toInt() and 0xFF) or ((buffer[1].toInt() and 0xFF) shl 8)).toChar())
    }

    @Throws(IOException::class)
    override fun readDouble(): Double = Double.fromBits(readLong())

    @Throws(IOException::class)
    override fun readFloat(): Float {
        return java.lang.Float.intBitsToFloat(readInt())
    }

    @Throws(IOException::class)
    override fun readFully(b: ByteArray) = dataStream.readFully(b, 0, b.size)

    @Throws(IOException::class)
    override fun readInt(): Int {
        dataStream.readFully(buffer, 0, 4)
        // Only the top byte is left unmasked, because its sign bits are shifted out past bit 31.
        // For example, bytes 0xFE, 0xFF, 0xFF, 0xFF decode to -2.
        return ((buffer[3].toInt() shl 24) or
                ((buffer[2].toInt() and 0xFF) shl 16) or
                ((buffer[1].toInt() and 0xFF) shl 8) or
                (buffer[0].toInt() and 0xFF))
    }

    @Throws(IOException::class)
    override fun readLine(): String? = dataStream.readLine()


    @Throws(IOException::class)
    override fun readLong(): Long {
        dataStream.readFully(buffer, 0, 8)
        // Masking each lower byte with 0xFFL before shifting keeps a negative byte from filling
        // the upper bits.
        return ((buffer[7].toLong() shl 56) or
                ((buffer[6].toLong() and 0xFFL) shl 48) or
                ((buffer[5].toLong() and 0xFFL) shl 40) or
                ((buffer[4].toLong() and 0xFFL) shl 32) or
                ((buffer[3].toLong() and 0xFFL) shl 24) or
                ((buffer[2].toLong() and 0xFFL) shl 16) or
                ((buffer[1].toLong() and 0xFFL) shl 8) or
                (buffer[0].toLong() and 0xFFL))
    }

    @Throws(IOException::class)
    override fun readShort(): Short {
        dataStream.readFully(buffer, 0, 2)
        // Narrowing to Short keeps the sign, so bytes 0xFF, 0xFF give -1, while readUnsignedShort
        // returns 65535.
        return (((buffer[0].toInt() and 0xFF) or ((buffer[1].toInt() and 0xFF) shl 8)).toShort())
    }

    @Throws(IOException::class)
    override fun readUTF(): String = dataStream.readUTF()

    @Throws(IOException::class)
    override fun readUnsignedByte(): Int = dataStream.readUnsignedByte()

    /**
     * Unsigned short in little endian
     */
    @Throws(IOException::class)
    override fun readUnsignedShort(): Int {
        dataStream.readFully(buffer, 0, 2)
        return (buffer[0].toInt() and 0xFF) or ((buffer[1].toInt() and 0xFF) shl 8)
    }

    @Throws(IOException::class)
    override fun skipBytes(n: Int): Int = dataStream.skipBytes(n)

    @Throws(IOException::class)
    override fun readFully(b: ByteArray, off: Int, len: Int) = dataStream.readFully(b, off, len)
}
