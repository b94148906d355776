/*
 * Holds the trusted certificate fingerprints, loaded from an encrypted database file.
 * loadWhitelist reads the whole file and splits it at a 16-byte marker into an IV and AES-CBC
 * ciphertext. It then decrypts and parses the JSON, and on success swaps in the new list and
 * stores its version in SdkState. Lookups read whichever list was last swapped in, and clear
 * empties both the list and the version.
 */
package app.whitelist

import com.brarilia.mavapi.internal.log.NLOKLog
import app.config.SdkState
import java.io.RandomAccessFile
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class WhitelistStore() {
    private val lock = Object()
    /**
     * Volatile so that hasTrustedCerts and clear, which skip the lock, still see the latest list
     * reference.
     */
    @Volatile private var hashes: List<String> = ArrayList()

    fun isTrusted(hash: String): Boolean {
        if (!hasTrustedCerts()) {
            NLOKLog.e("MavAVKCCert", "No trusted certs found")
            return false
        }
        synchronized(lock) {
            return hashes.contains(hash)
        }
    }

    fun loadWhitelist(path: String?): Boolean {
        // Marks the end of the ciphertext in the file.
        val magicCookie: ByteArray = byteArrayOf(
            0x41, 0x56, 0x43, 0x53, 0x34, 0x46, 0x33, 0x41,
            0x34, 0x32, 0x30, 0x30, 0x43, 0x33, 0x37, 0x4f
        )

        // AES-256 key (placeholder value)
        val keyBytes: ByteArray = ByteArray(32)

        try {
            val file = RandomAccessFile(path, "r")
            val bytes = ByteArray(file.length().toInt())
            file.readFully(bytes)
            var encryptedData: ByteArray? = null
            val iv = ByteArray(16)
            // Search backwards for the magic cookie that ends the encrypted data
            var cookiePositionStart = bytes.size - 32
            // Scans backwards from 32 bytes before the end, so a match leaves at least 16 bytes
            // after the marker.
            while (cookiePositionStart > 0) {
                var i = 0
                while (i != 16 && (bytes[cookiePositionStart + i] == magicCookie[i])) {
                    i += 1
                }
                if (i != 16) {
                    cookiePositionStart -= 1
                    continue
                }
                // The layout is IV, then ciphertext, then marker. For a 96-byte file with the
                // marker at offset 64, bytes 0–15 are the IV and bytes 16–63 are the 48 ciphertext
                // bytes.
                encryptedData = ByteArray(cookiePositionStart - 16)
                System.arraycopy(bytes, 0, iv, 0, 16)
                System.arraycopy(bytes, 16, encryptedData, 0, encryptedData.size)
                break
            }
            file.close()
            if (encryptedData == null) {
                NLOKLog.e("MavAVKCCert", "Failed to parse data")
                return false
            }
            // initialize cipher
            val ivParameterSpec = IvParameterSpec(iv)
            val spec = SecretKeySpec(keyBytes, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, spec, ivParameterSpec)

            // doFinal throws on a wrong key or bad padding, and the catch below turns that into
            // false.
            val decryptedBytes = cipher.doFinal(encryptedData)
            val decryptedString = String(decryptedBytes, charset = Charsets.UTF_8)
            val json = JSONObject(decryptedString)
            // Expects the JSON shape whitelist.android[].fingerprint plus product.version. A
            // missing key throws and the load fails, leaving the old list in place.
            val hashData = json.getJSONObject("whitelist").getJSONArray("android")
            val tag = json.getJSONObject("product").getString("version")
            val newHashes: MutableList<String> = ArrayList()
            for (i in 0 until hashData.length()) {
                val entry = hashData.getJSONObject(i)
                val hash = entry.getString("fingerprint")
                newHashes.add(hash)
            }
            synchronized(lock) {
                // The list is replaced whole, never edited, so readers see either the old list or
                // the new one.
                hashes = newHashes
            }
            // Verifiers compare a package's stored version against this value to decide whether to
            // recheck it.
            SdkState.instance.avkccertVersion = tag
            NLOKLog.i("MavAVKCCert", "Loaded version $tag")
            return true
        } catch (e: Exception) {
            NLOKLog.e("MavAVKCCert", "Failed to load the new list: ${e.message}")
            return false
        }
    }

    /**
     * An empty list makes every isTrusted call return false.
     */
    fun hasTrustedCerts(): Boolean = hashes.isNotEmpty()

    fun clear() {
        SdkState.instance.avkccertVersion = ""
        hashes = ArrayList()
    }
}
