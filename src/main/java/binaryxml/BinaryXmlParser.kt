package binaryxml

import app.text.ChunkReader
import app.text.LittleEndianInput
import app.text.NullableStrings
import android.util.TypedValue
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

/**
 * Forward-only reader of Android's compiled (binary) XML, as found in an APK's
 * AndroidManifest.xml. It reports START_TAG, END_TAG, TEXT and END_DOCUMENT events like an
 * XmlPullParser; namespace chunks are skipped.
 */
class BinaryXmlParser(input: InputStream) {

    private companion object {
        const val RES_XML_HEADER = 0x00080003 // RES_XML_TYPE with an 8-byte header
        const val RES_STRING_POOL_TYPE = 0x0001
        const val RES_XML_START_ELEMENT_TYPE = 0x0102
        const val RES_XML_END_ELEMENT_TYPE = 0x0103
        const val RES_XML_CDATA_TYPE = 0x0104
        const val RES_XML_RESOURCE_MAP_TYPE = 0x0180
        const val UTF8_FLAG = 1 shl 8
        const val CHUNK_HEADER = 8
        const val NODE_HEADER = 16
        const val ATTRIBUTE_FIELDS = 5 // namespace, name, raw value, data type, data
    }

    private val reader = ChunkReader(LittleEndianInput(input))
    private var strings: Array<String?> = emptyArray()
    private var resourceIds = IntArray(0)
    private var attributes = IntArray(0)
    private var valueCoercer = NullableStrings()
    private var remaining: Long

    var eventType = XmlPullParser.START_DOCUMENT
        private set

    /** Tag name of the current START_TAG or END_TAG, the text of a TEXT event, else null. */
    var name: String? = null
        private set

    /** Number of attributes of the current START_TAG, -1 on other events. */
    val attributeCount: Int
        get() = if (eventType == XmlPullParser.START_TAG) attributes.size / ATTRIBUTE_FIELDS else -1

    init {
        reader.expectInt(RES_XML_HEADER)
        remaining = (reader.readInt().toLong() and 0xFFFFFFFFL) - CHUNK_HEADER
    }

    /**
     * Sets what turns an attribute's typed value into the text getAttributeValue returns.
     */
    fun setValueCoercer(coercer: NullableStrings) {
        valueCoercer = coercer
    }

    @Throws(IOException::class)
    fun next(): Int {
        while (eventType != XmlPullParser.END_DOCUMENT) {
            name = null
            attributes = IntArray(0)
            if (remaining < CHUNK_HEADER) {
                eventType = XmlPullParser.END_DOCUMENT
                break
            }
            val typeAndHeader = reader.readInt()
            val type = typeAndHeader and 0xFFFF
            val headerSize = typeAndHeader ushr 16
            val size = reader.readInt()
            if (size < CHUNK_HEADER || headerSize < CHUNK_HEADER || headerSize > size) {
                throw IOException("Invalid chunk 0x%04x of size %d".format(type, size))
            }
            remaining -= size
            when (type) {
                RES_STRING_POOL_TYPE -> readStringPool(headerSize, size)
                RES_XML_RESOURCE_MAP_TYPE -> {
                    resourceIds = reader.readIntArray((size - CHUNK_HEADER) / 4)
                    skip(size - CHUNK_HEADER - resourceIds.size * 4)
                }
                RES_XML_START_ELEMENT_TYPE -> {
                    skip(headerSize - CHUNK_HEADER) // line number and comment
                    reader.skipInt() // namespace
                    name = string(reader.readInt())
                    val attributeStart = reader.readUnsignedShort()
                    val attributeSize = reader.readUnsignedShort()
                    val count = reader.readUnsignedShort()
                    skip(6) // id, class and style attribute indexes
                    skip(attributeStart - 20)
                    attributes = IntArray(count * ATTRIBUTE_FIELDS)
                    for (i in 0 until count) {
                        val at = i * ATTRIBUTE_FIELDS
                        attributes[at] = reader.readInt()
                        attributes[at + 1] = reader.readInt()
                        attributes[at + 2] = reader.readInt()
                        attributes[at + 3] = reader.readInt() ushr 24 // size u16, res0 u8, type u8
                        attributes[at + 4] = reader.readInt()
                        skip(attributeSize - 20)
                    }
                    skip(size - headerSize - attributeStart - count * attributeSize)
                    eventType = XmlPullParser.START_TAG
                    return eventType
                }
                RES_XML_END_ELEMENT_TYPE -> {
                    skip(headerSize - CHUNK_HEADER)
                    reader.skipInt() // namespace
                    name = string(reader.readInt())
                    skip(size - headerSize - 8)
                    eventType = XmlPullParser.END_TAG
                    return eventType
                }
                RES_XML_CDATA_TYPE -> {
                    skip(headerSize - CHUNK_HEADER)
                    name = string(reader.readInt())
                    skip(size - headerSize - 4)
                    eventType = XmlPullParser.TEXT
                    return eventType
                }
                else -> skip(size - CHUNK_HEADER) // namespaces and unknown chunks
            }
        }
        return eventType
    }

    /**
     * The attribute's value as text, made by the value coercer from its type, data and raw string.
     */
    fun getAttributeValue(index: Int): String {
        val at = index * ATTRIBUTE_FIELDS
        val type = attributes[at + 3]
        val data = attributes[at + 4]
        val value = string(attributes[at + 2]) ?: if (type == TypedValue.TYPE_STRING) string(data) else null
        return valueCoercer.nullToEmpty(type, data, value, 0)
    }

    /**
     * The attribute's integer data when it is typed as an integer (decimal, hex or boolean), else
     * defaultValue.
     */
    fun getAttributeIntValue(index: Int, defaultValue: Int): Int {
        val at = index * ATTRIBUTE_FIELDS
        val type = attributes[at + 3]
        return if (type >= TypedValue.TYPE_FIRST_INT && type <= TypedValue.TYPE_LAST_INT) attributes[at + 4] else defaultValue
    }

    /**
     * True when the attribute is the given one: by its resource id when both it and [resId] have
     * one, else by its name.
     */
    fun matchesAttribute(index: Int, resId: Int = 0, name: String): Boolean {
        val nameIndex = attributes[index * ATTRIBUTE_FIELDS + 1]
        val attrResId = if (nameIndex >= 0 && nameIndex < resourceIds.size) resourceIds[nameIndex] else 0
        return if (resId != 0 && attrResId != 0) attrResId == resId else string(nameIndex) == name
    }

    private fun string(index: Int): String? = if (index >= 0 && index < strings.size) strings[index] else null

    private fun skip(count: Int) {
        if (count < 0) throw IOException("Invalid chunk layout")
        if (reader.skipBytes(count) != count) throw IOException("Unexpected end of data")
    }

    private fun readStringPool(headerSize: Int, size: Int) {
        val stringCount = reader.readInt()
        val styleCount = reader.readInt()
        val flags = reader.readInt()
        val stringsStart = reader.readInt()
        val stylesStart = reader.readInt()
        skip(headerSize - 28)
        val offsets = reader.readIntArray(stringCount)
        skip(styleCount * 4)
        skip(stringsStart - headerSize - stringCount * 4 - styleCount * 4)
        val data = ByteArray((if (stylesStart != 0) stylesStart else size) - stringsStart)
        reader.readFully(data)
        skip(size - stringsStart - data.size)
        val utf8 = flags and UTF8_FLAG != 0
        strings = Array(stringCount) { decode(data, offsets[it], utf8) }
    }

    private fun decode(data: ByteArray, offset: Int, utf8: Boolean): String {
        fun u8(at: Int) = data[at].toInt() and 0xFF
        fun u16(at: Int) = u8(at) or (u8(at + 1) shl 8)
        var at = offset
        return if (utf8) {
            at += if (u8(at) and 0x80 != 0) 2 else 1 // length in UTF-16 units, not needed
            var length = u8(at)
            if (length and 0x80 != 0) {
                length = ((length and 0x7F) shl 8) or u8(at + 1)
                at++
            }
            String(data, at + 1, length, Charsets.UTF_8)
        } else {
            var length = u16(at)
            if (length and 0x8000 != 0) {
                length = ((length and 0x7FFF) shl 16) or u16(at + 2)
                at += 2
            }
            String(data, at + 2, length * 2, Charsets.UTF_16LE)
        }
    }
}
