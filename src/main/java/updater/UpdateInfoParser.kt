/*
 * Reads a module update description from an XML file into a ModuleEntry. parseFile requires the
 * file to exist and to pass an integrity check, then reads it whole as UTF-8 and hands the text to
 * parseXml. parseXml walks an UPDATE root: a MODULE element gives the name and file list, with one
 * FileEntry built by parseFileEntry per FILE. The version comes from a VERSION element or the
 * aevdf.dat entry. Unknown elements are passed over by skipElement, and XML or I/O errors become a
 * ParseException.
 */
package updater

import android.util.Xml
import app.module.ModuleEntry
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.updater.internal.SecurityCheck
import com.brarilia.mavapi.updater.module.FileEntry
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.StringReader
import java.text.ParseException
import okio.buffer
import okio.source
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

internal object UpdateInfoParser {
    /**
     * Exposes the singleton to Java callers as a static field.
     */
    @JvmField val instance: UpdateInfoParser = this

    fun parseFile(file: File): ModuleEntry {
        if (!file.exists()) {
            NLOKLog.e(TAG, "File ${file.absolutePath} not found")
            throw FileNotFoundException()
        }

		// An UnsatisfiedLinkError from the native check is rethrown as
		// ExceptionInInitializerError, while a false result throws ValidationException.
		try {
			if (SecurityCheck.checkIntegrity(file.absolutePath).not()) {
				throw ValidationException("Validation failed for info file ${file.absolutePath}")
			}
		} catch (err: UnsatisfiedLinkError) {
			throw ExceptionInInitializerError("Mavapi was not initialized successfully")
		}

        // read file to memory
        val source = file.source()
        val data = source.buffer().readUtf8()
        source.close()
        return parseXml(data)
    }

    @Throws(ParseException::class)
    fun parseXml(data: String): ModuleEntry {
        val moduleEntry = ModuleEntry()

		try {
			StringReader(data).use { reader ->
				val parser = Xml.newPullParser()
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
				parser.setInput(reader)
				// nextTag moves past the prolog and whitespace to the root; if it is not an UPDATE
				// start tag, require throws, which ends as ParseException.
				parser.nextTag()

				// first tag
				parser.require(XmlPullParser.START_TAG, xmlNamespace, "UPDATE")

				// Each child is consumed through its end tag before the next pass, by the nested
				// loop, skipElement or nextTag, so the END_TAG that stops this loop is UPDATE's
				// own.
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.eventType != XmlPullParser.START_TAG) {
						continue
					}

					when(parser.name) {
						"MODULE" -> {
							val entries = mutableListOf<FileEntry>()
							parser.require(XmlPullParser.START_TAG, xmlNamespace, "MODULE")
							moduleEntry.name = parser.getAttributeValue(null, "NAME")

							while (parser.next() != XmlPullParser.END_TAG) {
								if (parser.eventType != XmlPullParser.START_TAG) {
									continue
								}

								when (parser.name) {
									"FILE" -> {
										val entry = parseFileEntry(parser)

										// the vdf database entry carries the module version
										if (entry.name.contains("aevdf.dat")) {
                                            // Whichever of this and a VERSION element comes later
                                            // in the document sets the final version.
                                            moduleEntry.version = entry.vdfVersion
										}
										entries.add(entry)
									}
									else -> skipElement(parser)
								}
							}
							parser.require(XmlPullParser.END_TAG, xmlNamespace, "MODULE")
							moduleEntry.files = entries
						}

						"VERSION" -> {
							parser.require(XmlPullParser.START_TAG, xmlNamespace, "VERSION")
							val text = parser.getAttributeValue(null, "value")
							if (text != null && text.isNotEmpty()) {
								moduleEntry.version = text
							}
							// nextTag moves to VERSION's end tag, so the element must hold nothing
							// but whitespace.
							parser.nextTag()
						}

						else -> skipElement(parser)
					}
				}
			}
			return moduleEntry
		} catch (err: XmlPullParserException) {
            NLOKLog.e(TAG, err.message)
        } catch (err: IOException) {
            NLOKLog.e(TAG, err.message)
        }

        // Reached only after a caught parse or I/O error; the error offset is always 0.
        throw ParseException("Can't parse module information", 0)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseFileEntry(parser: XmlPullParser): FileEntry {
        val fileEntry = FileEntry()
        parser.require(XmlPullParser.START_TAG, xmlNamespace, "FILE")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

			when (parser.name) {
			"FILEMD5" -> {
				fileEntry.fileMd5 = parser.getAttributeValue(null, "value")
				parser.nextTag()
			}

			"FILESIZE" -> {
				val raw = parser.getAttributeValue(null, "value")
				// A missing value throws NullPointerException and a non-numeric one
				// NumberFormatException; parseXml does not catch either.
				fileEntry.fileSize = raw.toLong()
				parser.nextTag()
			}

			"ZIPSIZE" -> {
				val raw = parser.getAttributeValue(null, "value")
				fileEntry.zipSize = raw.toLong()
				parser.nextTag()
			}

			"ZIPMD5" -> {
				fileEntry.zipMd5 = parser.getAttributeValue(null, "value")
				parser.nextTag()
			}

			"NAME" -> {
				fileEntry.name = parser.getAttributeValue(null, "value")
				parser.nextTag()
			}

			"VdfVersion" -> fileEntry.vdfVersion = readTrimmedText(parser)

			"VdfDate" -> fileEntry.vdfDate = readTrimmedText(parser)

			"ReqMinEngine" -> fileEntry.reqMinEngine = readTrimmedText(parser)

			"CHECKSUM" -> {
				val type = parser.getAttributeValue("", "type")
				val algorithm = parser.getAttributeValue("", "algorithm")
				val value = parser.getAttributeValue("", "value")

				// Only SHA256 checksums with a non-empty type, algorithm and value are recorded;
				// others are stepped over, and the FILE's other elements are still read.
				if (type.isNullOrEmpty() || algorithm.isNullOrEmpty() || value.isNullOrEmpty() || algorithm != "SHA256") {
					skipElement(parser)
					// skipElement has already consumed this CHECKSUM's end tag, so continue avoids
					// the nextTag call below, which would read past it.
					continue
				}

				when (type) {
					"FILE" -> fileEntry.fileSha256 = value
					"PEFILE" -> fileEntry.peFileSha256 = value
					"ZIP" -> fileEntry.zipSha256 = value
					else -> {
						skipElement(parser)
						continue
					}
				}
				parser.nextTag()
			}

			else -> skipElement(parser)
			}
        }

        parser.require(XmlPullParser.END_TAG, xmlNamespace, "FILE")

        return fileEntry
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun skipElement(parser: XmlPullParser) {
        // The parser must sit on a START_TAG, otherwise check throws IllegalStateException.
        check(parser.eventType == XmlPullParser.START_TAG)
        var depth = 1
        // Depth counts open elements: for <a><b/></a> it goes 1, 2, 1, 0 and stops with the parser
        // on a's end tag.
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readTrimmedText(parser: XmlPullParser): String {
        // For an empty element, the next event is already its END_TAG, so an empty string is
        // returned without advancing.
        if (parser.next() == XmlPullParser.TEXT) {
            val trimText = parser.text.trim { it <= ' ' }
            parser.nextTag()
            return trimText
        }
        return ""
    }

	/**
	 * A null namespace lets require match tags by name only, which fits namespace processing being
	 * turned off.
	 */
	private val xmlNamespace: String? = null
    private const val TAG = "MavUpdater"
}
