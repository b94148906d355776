/*
 * Computes SHA-256 digests of byte arrays, UTF-8 strings and files as lowercase hex strings. The
 * byte and text forms go through hash, which returns an empty string if the algorithm is
 * unavailable. The file form streams the file through Okio in 8 KB chunks and returns null on
 * failure, logging the path and error. All hex output comes from toHex using the shared HEX_DIGITS
 * table.
 */
package app.fileutil

import com.brarilia.mavapi.internal.log.NLOKLog

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import okio.buffer
import okio.source

object Sha256Hasher {
    /**
     * Static field so Java code can reach the singleton as Sha256Hasher.instance.
     */
    @JvmField val instance: Sha256Hasher = this

    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    )

    private fun hash(bytes: ByteArray, algorithm: String): String {
        return try {
            val digest = MessageDigest.getInstance(algorithm)
            digest.update(bytes)
            toHex(digest.digest())
        } catch (ex: NoSuchAlgorithmException) {
            ""
        }
    }

    fun sha256(bytes: ByteArray): String {
        return hash(bytes, "SHA-256")
    }

    fun sha256Text(textToHash: String): String {
        return sha256(textToHash.toByteArray(Charsets.UTF_8))
    }

    fun sha256File(file: File): String? {
        return try {
            file.source().buffer().use { source ->
                val digest = MessageDigest.getInstance("SHA-256")
                var len = 0
                val buffer = ByteArray(8192)
                // The assignment inside also stores each read count in len before it is compared
                // with -1, the end-of-source marker.
                while (source.read(buffer).also { len = it } != -1) {
                    digest.update(buffer, 0, len)
                }
                toHex(digest.digest())
            }
        } catch (ex: NoSuchAlgorithmException) {
            NLOKLog.e(
                "MavUtils",
                "Failed to get SHA256 for ${file.absolutePath}. Error ${ex.message}"
            )
            null
        } catch (ex: IOException) {
            NLOKLog.w(
                "MavUtils",
                "Failed to get SHA256 for ${file.absolutePath}. Error ${ex.message}"
            )
            null
        }
    }

    private fun toHex(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }
        val hexChars = CharArray(bytes.size * 2)
        var v: Int
        var j = 0
        while (j < bytes.size) {
            v = bytes[j].toInt() and 0xFF
            // The high nibble picks the first character and the low nibble the second; for 0xAB,
            // 0xAB ushr 4 is 10, giving 'a', and 0xAB and 0x0F is 11, giving 'b'.
            hexChars[j * 2] = HEX_DIGITS[v.ushr(4)]
            hexChars[j * 2 + 1] = HEX_DIGITS[v and 0x0F]
            j++
        }
        return String(hexChars)
    }
}
