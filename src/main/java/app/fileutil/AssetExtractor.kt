package app.fileutil

import android.content.SharedPreferences
import android.content.res.AssetManager
import android.os.Build
import app.config.SdkState
import com.brarilia.mavapi.internal.log.NLOKLog
import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.Locale
import java.util.Stack

object AssetExtractor {

    private const val TAG = "MavAssets"

    private const val PREF_MOBILE_VERSION = "key_preferences_version"

    @Throws(IOException::class)
    fun extractAssets(
        assets: AssetManager,
        assetsDirPath: String,
        destinationDirPath: String,
        pref: SharedPreferences
    ): List<File> {
        val storedMobileVersion = pref.getString(PREF_MOBILE_VERSION, "")
        val list = assets.list(assetsDirPath)
        // Fails before anything is written when the assets lack this directory (it lists empty).
        // Its own listing is asked rather than the top-level one, which Robolectric fills with
        // file paths instead of folder names.
        if (list.isNullOrEmpty()) {
            throw IOException("No '$assetsDirPath' data found in assets folder")
        }
        // An unchanged SDK version limits extraction to .key files.
        val extracted = extractDirectory(
            assets,
            assetsDirPath,
            destinationDirPath,
            SdkState.version == storedMobileVersion
        )
        NLOKLog.d(TAG, "Finish extracting native component to $destinationDirPath")
        // Stored only after extraction returns, so a thrown error keeps the old version and the
        // next run extracts everything.
        pref.edit().putString(PREF_MOBILE_VERSION, SdkState.version).apply()
        return LinkedList(extracted)
    }

    // When keysOnly is set (version unchanged), only ".key" files are extracted again
    @Throws(IOException::class)
    private fun extractDirectory(
        manager: AssetManager,
        rootPath: String,
        destinationDirPath: String,
        keysOnly: Boolean
    ): List<File> {
        FileUtils.ensureDirectory(destinationDirPath)
        val list = LinkedList<File>()
        val stack = PathStack(rootPath)
        while (!stack.empty()) {
            val path = stack.pop()
            val children = manager.list(path)
            if (children == null) {
                NLOKLog.e(TAG, "Error while trying to extract asset '$path'. Target might not exist")
            } else if (children.isEmpty()) {
                if (!keysOnly || path.lowercase(Locale.ROOT).endsWith(".key")) {
                    // Output is flat by base name; equal names from different directories
                    // overwrite each other.
                    val file = File(destinationDirPath, File(path).name)
                    NLOKLog.d(TAG, "Extract $path to ${file.absolutePath}")
                    FileUtils.copyAsset(manager, path, file)
                    list.add(file)
                }
            } else if (path == rootPath || path.endsWith(Build.CPU_ABI)) {
                // Below the root, only descend into the directory matching the device ABI
                for (child in children) {
                    stack.push("$path${File.separator}$child")
                }
            }
        }
        return list
    }

    /**
     * Seeded with the root so the walk starts there.
     */
    class PathStack(start: String) : Stack<String>() {

        init {
            this.push(start)
        }

        override val size: Int
            get() = super.size
    }
}
