/*
 * Records SHA-256 digests of the ".key" files in one directory in shared preferences and later
 * checks whether the files still match them. The directory is listed once, when the tracker is
 * built, so every method sees that snapshot. storeProblemKeys and clearProblemKeys write or drop
 * the stored set, and hasKeyChanged compares the snapshot against it.
 */
package app.logging

import android.content.SharedPreferences
import app.config.SdkState
import app.fileutil.FileUtils
import java.io.File
import java.util.HashSet
import java.util.Locale

class KeyFileTracker(private val path: String) {

    companion object {
        private const val PREF_PROBLEM_WITH_KEYS = "problem_with_keys"

        /**
         * Only the name is tested, case-insensitively, so "A.KEY" matches; Locale.ROOT keeps the
         * lowercasing the same on every device locale.
         */
        private fun isKeyFile(file: File, name: String): Boolean = name.lowercase(Locale.ROOT).endsWith(".key")
    }

    private val prefs: SharedPreferences = SdkState.preferences!!
    /**
     * Null when the path is not a readable directory; each method then returns early.
     */
    private val keyFiles: Array<File>? = File(path).listFiles { file, name -> isKeyFile(file, name) }

    fun storeProblemKeys() {
        val files = keyFiles ?: return
        if (files.isEmpty()) return

        val digests = HashSet<String>()
        for (keyFile in files) {
            if (keyFile.isFile) {
                digests.add(FileUtils.fileDigestBase64(keyFile, "SHA-256"))
            }
        }
        // Replaces the whole stored set; apply() writes it asynchronously.
        prefs.edit().putStringSet(PREF_PROBLEM_WITH_KEYS, digests).apply()
    }

    fun hasKeyChanged(): Boolean {
        val storedSet = prefs.getStringSet(PREF_PROBLEM_WITH_KEYS, HashSet<String>())
        val files = keyFiles ?: return false
        if (files.isEmpty()) return false
        // Nothing stored yet while key files exist counts as a change, so the first update can go
        // ahead.
        if (storedSet == null || storedSet.isEmpty()) return true

        val keyFileCount = files.size
        // Example: two key files against one stored digest returns true here without any hashing.
        if (storedSet.size != keyFileCount) return true

        for (keyFile in files) {
            if (keyFile.isFile) {
                if (!storedSet.contains(FileUtils.fileDigestBase64(keyFile, "SHA-256"))) {
                    return true
                }
            }
        }
        return false
    }

    fun clearProblemKeys() {
        prefs.edit().remove(PREF_PROBLEM_WITH_KEYS).apply()
    }
}
