/*
 * Provides file helpers: hashing a file's contents into uppercase hex or Base64, copying streams
 * and bundled assets to disk, writing UTF-8 text, deleting files and creating directories. Both
 * digest methods read the file in 8 KB chunks into a MessageDigest and return an empty string when
 * the file is missing or the algorithm name is unknown. The object holds no mutable state, so its
 * methods can be called in any order. copyAsset delegates the byte transfer to copyStream, and
 * fileDigest formats its result through bytesToHex.
 */
package app.fileutil

import android.content.res.AssetManager
import android.util.Base64

import com.brarilia.mavapi.internal.log.NLOKLog

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import okio.buffer
import okio.sink

object FileUtils {
    /**
     * Exposes the singleton as a static field so Java callers can use FileUtils.instance.
     */
    @JvmField val instance: FileUtils = this

    fun ensureDirectory(path: String): Boolean {
        val dir = File(path)
        // When the path is missing, the result is whatever mkdirs reports, so false means some
        // directory on the path could not be created.
        return if (!dir.exists()) {
            dir.mkdirs()
        } else {
            true
        }
    }

    /**
     * The hashAlgorithm name is passed straight to MessageDigest.getInstance; for example,
     * "SHA-256" yields 64 uppercase hex characters.
     */
    fun fileDigest(file: File, hashAlgorithm: String): String {
        if (!file.exists()) {
            return ""
        }

        val digest: MessageDigest?
        try {
            digest = MessageDigest.getInstance(hashAlgorithm)
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }

        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
        } catch (e: IOException) {
            NLOKLog.e("MavUtils", "Failed to read file content")
        }

        if (inputStream != null) {
            try {
                val buffer = ByteArray(8192)
                var length = 0
                // read returns -1 only at end of stream, which ends the loop; a zero-length read
                // is skipped rather than fed to the digest.
                while (length != -1) {
                    length = inputStream.read(buffer)
                    if (length > 0) {
                        digest!!.update(buffer, 0, length)
                    }
                }
            } catch (e: IOException) {
                NLOKLog.e("MavUtils", "Failed to read file content")
            } finally {
                // The stream is closed in finally, so it is released even when a read fails
                // partway.
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    NLOKLog.e("MavUtils", "Unable to close file input stream")
                }
            }
        }
        val digestBytes = digest!!.digest()

        return bytesToHex(digestBytes).trim { it <= ' ' }
    }

    fun fileDigestBase64(file: File, hashAlgorithm: String): String {
        if (!file.exists()) {
            return ""
        }

        val digest: MessageDigest?
        try {
            digest = MessageDigest.getInstance(hashAlgorithm)
        } catch (e: NoSuchAlgorithmException) {
            NLOKLog.e("MavUtils", "$hashAlgorithm algorithm not available")
            return ""
        }

        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(file)
        } catch (e: IOException) {
            NLOKLog.e("MavUtils", "Failed to read file content")
        }

        if (inputStream != null) {
            try {
                val buffer = ByteArray(8192)
                var length = 0
                while (length != -1) {
                    length = inputStream.read(buffer)
                    if (length > 0) {
                        digest!!.update(buffer, 0, length)
                    }
                }
            } catch (e: IOException) {
                NLOKLog.e("MavUtils", "Failed to read file content")
            } finally {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    NLOKLog.e("MavUtils", "Unable to close file input stream")
                }
            }
        }
        val digestBytes = digest!!.digest()

        // Base64.DEFAULT appends a newline, and trimming characters at or below space removes it;
        // a 32-byte SHA-256 digest becomes a 44-character string.
        return Base64.encodeToString(digestBytes, Base64.DEFAULT).trim { it <= ' ' }
    }

    @Throws(IOException::class)
    fun copyStream(`is`: InputStream, os: OutputStream) {
        val buffer_size = 1024
        val bytes = ByteArray(buffer_size)
        while (true) {
            val count = `is`.read(bytes)
            if (count == -1) {
                break
            }
            os.write(bytes, 0, count)
        }
    }

    @Throws(IOException::class)
    fun writeTextFile(path: String, content: String): File {
        val file = File(path)
        // Any existing file is removed before the new content is written.
        if (file.exists()) {
            file.delete()
        }
        // use closes the Okio sink even if writing throws, and the IOException still reaches the
        // caller.
        file.sink().buffer().use { sink ->
            sink.writeUtf8(content)
            sink.flush()
        }
        return file
    }

    fun deleteFile(file: File) {
        if (file.exists()) {
            if (!file.delete()) {
                // If the file cannot be removed now, it is queued for deletion when the JVM exits.
                file.deleteOnExit()
            }
        }
    }

    @Throws(IOException::class)
    fun copyAsset(assetsManager: AssetManager, assetName: String?, outputFile: File?) {
        // A null assetName throws here; both streams are closed by use whether or not the copy
        // succeeds.
        assetsManager.open(assetName!!).use { inputStream: InputStream ->
            FileOutputStream(outputFile).use { outputStream ->
                copyStream(inputStream, outputStream)
                outputStream.flush()
            }
        }
    }

    private fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair; byte
            // 0x0A gives 266, "10a", then "0a", and byte -1 gives 511, "1ff", then "ff".
            sb.append(Integer.toString((b.toInt() and 0xff) + 0x100, 16).substring(1))
        }
        return sb.toString().uppercase(Locale.ROOT)
    }
}
