/*
 * Implements each DataInput method by passing the call unchanged to the wrapped delegate, so a
 * subclass overrides only the reads it alters; the class declares no abstract members.
 */
package io.wrap

import java.io.DataInput

abstract class DelegatingDataInput(private val mDelegate: DataInput) : DataInput {

    override fun readBoolean(): Boolean = mDelegate.readBoolean()

    override fun readByte(): Byte = mDelegate.readByte()

    override fun readChar(): Char = mDelegate.readChar()

    override fun readDouble(): Double = mDelegate.readDouble()

    override fun readFloat(): Float = mDelegate.readFloat()

    /**
     * Fills len bytes of b starting at off; any exception the delegate throws reaches the caller
     * as is.
     */
    override fun readFully(b: ByteArray, off: Int, len: Int) = mDelegate.readFully(b, off, len)

    override fun readInt(): Int = mDelegate.readInt()

    // A null from the delegate (end of input) is passed on.
    override fun readLine(): String? = mDelegate.readLine()

    override fun readLong(): Long = mDelegate.readLong()

    override fun readShort(): Short = mDelegate.readShort()

    override fun readUTF(): String = mDelegate.readUTF()

    override fun readUnsignedByte(): Int = mDelegate.readUnsignedByte()

    override fun readUnsignedShort(): Int = mDelegate.readUnsignedShort()

    /**
     * Returns the delegate's own count of skipped bytes, which can be below n.
     */
    override fun skipBytes(n: Int): Int = mDelegate.skipBytes(n)

    override fun readFully(b: ByteArray) = mDelegate.readFully(b)
}
