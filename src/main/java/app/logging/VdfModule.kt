/*
 * Updater module for the virus definition files under config.vdfPath, with hooks run in this
 * order: beforeUpdate, beforeDownload, afterDownload, afterUpdate. beforeUpdate refuses while
 * scanner instances exist, checks the key files against digests stored after a licence failure,
 * and reads the current versions. beforeDownload finds the highest engine version the remote files
 * need and records their local paths. afterDownload loads the new files and stores or clears the
 * key digests. afterUpdate then deletes backups or restores them. With a null config every hook
 * returns ERROR_BAD_CONFIGURATION or does nothing.
 */
package app.logging

import app.config.SdkState
import app.fileutil.FileUtils
import app.module.EngineVersion
import app.module.VersionConstants
import com.brarilia.mavapi.MavapiLibController
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.localScanner.LocalScannerConfig
import com.brarilia.mavapi.localScanner.LocalScannerController
import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes
import com.brarilia.mavapi.updater.UpdaterResult
import com.brarilia.mavapi.updater.module.FileEntry
import com.brarilia.mavapi.updater.module.Module
import java.io.File

class VdfModule(private val config: LocalScannerConfig?) : Module {

    companion object {
        private const val TAG = "MavVDFModule"
        private const val TMP_EXTENSION = ".tmp"
        private const val BAK_EXTENSION = ".bak"
    }

    /**
     * Set by beforeUpdate when no VDF could be loaded; on a failed update afterUpdate then keeps
     * the downloaded files.
     */
    private var noVdfBefore = false
    /**
     * Created in beforeUpdate; afterDownload dereferences it with !!, so it needs beforeUpdate to
     * have run on this instance.
     */
    private var keyTracker: KeyFileTracker? = null
    /**
     * Local paths of the files in the current download, rebuilt by each beforeDownload and used to
     * find their ".bak" backups.
     */
    private val trackedFiles = ArrayList<File>()
    /**
     * Stays INVALID until loadVersions succeeds; beforeDownload skips its engine check while it is
     * INVALID.
     */
    private var engineVersion: EngineVersion = VersionConstants.INVALID
    private var vdfVersion: EngineVersion = VersionConstants.INVALID

    override fun cleanup() {
        config ?: return

        val vdf = File(installPath())
        // listFiles() is null for a missing directory, and then nothing is deleted.
        vdf.listFiles()?.forEach { file ->
            if (file.absolutePath.endsWith(BAK_EXTENSION) || file.absolutePath.endsWith(TMP_EXTENSION)) {
                FileUtils.deleteFile(file)
            }
        }
    }

    override fun afterUpdate(result: UpdaterResult) {
        config ?: return

        when(result) {
            UpdaterResult.DONE -> {
                // Delete the backups of the updated files.
                trackedFiles.forEach { file ->
                    FileUtils.deleteFile(File("${file.absolutePath}${BAK_EXTENSION}"))
                }
                // Also deletes leftover ".tmp" files and any ".bak" files for names not in
                // trackedFiles.
                cleanup()
            }
            UpdaterResult.UP_TO_DATE -> {}
            else -> {
                NLOKLog.w(TAG, "Update failed, reverting back changed files")
                // Revert changed files.
                if (noVdfBefore) {
                    NLOKLog.i(
                        TAG,
                        "No VDF files where present before update. Keeping the downloaded files to avoid downloading them again next time."
                    )
                } else {
                    trackedFiles.forEach { file ->
                        val backupFile = File("${file.absolutePath}$BAK_EXTENSION")
                        // Only files that have a backup are restored; a tracked file without one
                        // is left in place.
                        if (backupFile.exists()) {
                            FileUtils.deleteFile(file)
                            // The tracked file was already deleted, so a failed rename is only
                            // logged and the loop goes on.
                            if (!backupFile.renameTo(file)) {
                                NLOKLog.w(TAG, "Failed to remove extension $BAK_EXTENSION from ${file.absolutePath}")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun beforeDownload(remoteFiles: List<FileEntry>): UpdaterResult {
        config ?: return UpdaterResult.ERROR_BAD_CONFIGURATION

        // Starts at ZERO, so an empty file list never needs a newer engine than the local one.
        var maxReqEngine: EngineVersion = VersionConstants.ZERO
        trackedFiles.clear()
        for (entry in remoteFiles) {
            val reqEngine: EngineVersion = VersionConstants.parse(entry.reqMinEngine)
            if (reqEngine > maxReqEngine) {
                maxReqEngine = reqEngine
            }
            // Only the last path segment of the remote name is kept, e.g. "dir/local001.vdf"
            // becomes "local001.vdf" inside installPath().
            trackedFiles.add(File(installPath(), entry.name.substringAfterLast("/")))
        }
        NLOKLog.d(TAG, "This update requires engine version >= $maxReqEngine, the local engine version is $engineVersion")
        // Identity check against the INVALID constant: when the local engine version is unknown,
        // the download goes ahead whatever the files require.
        if (maxReqEngine > engineVersion && engineVersion !== VersionConstants.INVALID) {
            return UpdaterResult.ERROR_INCOMPATIBLE_VDF
        }
        return UpdaterResult.DONE
    }

    override fun afterDownload(): UpdaterResult {
        config ?: return UpdaterResult.ERROR_BAD_CONFIGURATION

        // The name is joined to installPath() by plain string concatenation, with no separator
        // added.
        val tempVdf = File( "${installPath()}local000.vdf")
        if (tempVdf.exists()) {
            tempVdf.delete()
        }

        val oldVdfVersion = vdfVersion
        // Loading through a new scanner instance checks the downloaded files; oldVdfVersion keeps
        // the previous value for the log line.
        val result = loadVersions()
        if (result == UpdaterResult.DONE) {
            NLOKLog.d(TAG, "Updated and verified definitions. Updated from $oldVdfVersion to $vdfVersion")
            keyTracker!!.clearProblemKeys()
        } else if (result == UpdaterResult.ERROR_INVALID_LICENSE) {
            // With these digests stored, the next beforeUpdate aborts until the key files change.
            keyTracker!!.storeProblemKeys()
        }
        return result
    }

    /**
     * toString() returns this same name.
     */
    override fun getModuleName(): String = LocalScannerController::class.java.simpleName

    override fun getRemoteModuleName(): String = "axvdf-common-int"

    override fun installPath(): String = config?.vdfPath ?: "N/A"

    override fun toString(): String = moduleName

    /**
     * Turns every ".bak" file back into its original name by dropping the last four characters,
     * e.g. "local001.vdf.bak" becomes "local001.vdf"; a failed rename is only logged.
     */
    override fun tryRecover() {
        config ?: return

        File(installPath()).listFiles()?.forEach { file ->
            if (file.absolutePath.endsWith(BAK_EXTENSION)) {
                // Strip the backup extension to restore the original file name.
                val originalFile = File(file.absolutePath.substring(0, file.absolutePath.length - 4))
                if (!file.renameTo(originalFile)) {
                    NLOKLog.e(TAG, "Failed to recover ${originalFile.name}. Run Updater to fix '$moduleName' module")
                }
            }
        }
    }

    override fun beforeUpdate(): UpdaterResult {
        config ?: return UpdaterResult.ERROR_BAD_CONFIGURATION

        val controller = MavapiLibController.localScannerController
        // The log text states that all scanners must be destroyed before the VDFs are updated.
        if (controller.instancesCount != 0) {
            NLOKLog.e(TAG, "All scanners must be destroyed before updating the VDFs ")
            return UpdaterResult.ERROR_UPDATE_DURING_SCAN
        }

        keyTracker = KeyFileTracker(config.keyPath)
        // False when no key files are found or when they match the digests stored after an
        // ERROR_INVALID_LICENSE, so the update stops here.
        if (!keyTracker!!.hasKeyChanged()) {
            NLOKLog.e(
                TAG,
                "Aborting the update, there is a problem with the key (probably missing, expired or invalid)"
            )
            return UpdaterResult.ERROR_INVALID_LICENSE
        }

        val result = loadVersions()
        // No loadable VDF still returns DONE, so the first download can happen; the engine version
        // then stays INVALID.
        if (result == UpdaterResult.ERROR_INVALID_VDF) {
            noVdfBefore = true
            NLOKLog.d(TAG, "Couldn't start scanner to get versions. probably no vdf present")
            return UpdaterResult.DONE
        }
        noVdfBefore = false
        return result
    }

    /**
     * Versions are read from SdkState only after a scanner instance initialises with OK; otherwise
     * the init code is mapped and returned.
     */
    private fun loadVersions(): UpdaterResult {
        val controller = MavapiLibController.localScannerController
        val mavapiEngine = controller.createInstance()
        val status = mavapiEngine.initErrorCode
        if (status != LocalScannerErrorCodes.OK) {
            return mapErrorCode(status)
        }

        engineVersion = VersionConstants.parse(SdkState.engineVersion)
        vdfVersion = VersionConstants.parse(SdkState.vdfVersion)
        controller.removeInstance(mavapiEngine)
        NLOKLog.d(TAG, "Mavapi engine version $engineVersion vdf version $vdfVersion")
        return UpdaterResult.DONE
    }

    /**
     * Groups scanner init codes into updater results; any code not listed becomes ERROR_INTERNAL.
     */
    private fun mapErrorCode(code: LocalScannerErrorCodes): UpdaterResult {
        return when (code) {
            LocalScannerErrorCodes.OK -> UpdaterResult.DONE
            LocalScannerErrorCodes.WRONG_ENGINE_VERSION -> UpdaterResult.ERROR_INCOMPATIBLE_VDF
            LocalScannerErrorCodes.VDF_NOT_FOUND,
            LocalScannerErrorCodes.VDF_READ_ERROR,
            LocalScannerErrorCodes.VDF_CRC_ERROR,
            LocalScannerErrorCodes.VDF_INCONSISTENT_VDF_VERSION -> UpdaterResult.ERROR_INVALID_VDF
            LocalScannerErrorCodes.KEY_NO_KEYFILE, LocalScannerErrorCodes.KEY_ACCESS_DENIED, LocalScannerErrorCodes.KEY_INVALID_HEADER, LocalScannerErrorCodes.KEY_KEYFILE_VERSION, LocalScannerErrorCodes.KEY_NO_LICENSE, LocalScannerErrorCodes.KEY_FILE_INVALID, LocalScannerErrorCodes.KEY_RECORD_INVALID, LocalScannerErrorCodes.KEY_EVAL_VERSION, LocalScannerErrorCodes.KEY_DEMO_VERSION, LocalScannerErrorCodes.KEY_ILLEGAL_LICENSE, LocalScannerErrorCodes.KEY_NO_FUP_LICENSE, LocalScannerErrorCodes.KEY_NO_FUP2_KEYFILE, LocalScannerErrorCodes.KEY_EXPIRED, LocalScannerErrorCodes.KEY_READ, LocalScannerErrorCodes.LICENSE_RESTRICTION -> UpdaterResult.ERROR_INVALID_LICENSE
            LocalScannerErrorCodes.NOT_INITIALIZED -> UpdaterResult.ERROR_INITIALIZATION_REQUIRED
            LocalScannerErrorCodes.WRONG_MAVAPI, LocalScannerErrorCodes.SELFCHK_PATCHED, LocalScannerErrorCodes.SELFCHK_FILE_ERR, LocalScannerErrorCodes.SELFCHK_FILE_CRC, LocalScannerErrorCodes.ENGINE_NOT_FOUND -> UpdaterResult.ERROR_INVALID_ENGINE
            else -> UpdaterResult.ERROR_INTERNAL
        }
    }
}
