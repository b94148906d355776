/*
 * Connects the certificate whitelist to the updater as a module whose files live in the configured
 * whitelist path. The updater hooks drive it in order: beforeUpdate fetches the live checker,
 * beforeDownload records the local files being replaced, afterDownload reloads from the new
 * database, and afterUpdate either drops the .bak copies or restores them and reloads. Without a
 * config, every hook returns early or reports a configuration error.
 */
package app.whitelist

import com.brarilia.mavapi.internal.MavapiLibControllerInternal
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.plugins.AVKCCert
import com.brarilia.mavapi.plugins.AVKCCertConfig
import com.brarilia.mavapi.plugins.AVKCCertController
import com.brarilia.mavapi.updater.UpdaterResult
import com.brarilia.mavapi.updater.module.FileEntry
import com.brarilia.mavapi.updater.module.Module
import app.fileutil.FileUtils
import java.io.File

class WhitelistModule(private val config: AVKCCertConfig?) : Module {

    companion object {
        private const val LOG_TAG = "MavAVKCCert"
        private const val DATABASE_FILE = "avkccert.db"
        private const val DATABASE_FILE_BACKUP = "avkccert.db.bak"
        private const val DATABASE_FILE_TMP = "avkccert.db.tmp"
    }

    /**
     * Set only by beforeUpdate. afterDownload and afterUpdate dereference it with !!, so
     * beforeUpdate must run first in each update.
     */
    private var certVerifier: AVKCCert? = null
    /**
     * Local counterparts of the current download's remote files, rebuilt on every beforeDownload
     * call.
     */
    private val backupFiles: MutableList<File> = ArrayList()

    override fun getRemoteModuleName(): String {
        return "avkccert-common-int"
    }

    override fun installPath(): String {
        if (config == null) {
            return ""
        }
        return config.whitelistPath
    }

    override fun afterDownload(): UpdaterResult {
        if (config == null) {
            return UpdaterResult.ERROR_BAD_CONFIGURATION
        }
        val path = File(installPath(), DATABASE_FILE).absolutePath
        // Loading doubles as validation. A file that fails to decrypt or parse fails the download,
        // and the in-memory list changes only when the load succeeds.
        if (!certVerifier!!.tryLoadWhiteList(path)) {
            return UpdaterResult.ERROR_VALIDATION
        }
        return UpdaterResult.DONE
    }

    override fun afterUpdate(result: UpdaterResult) {
        if (config == null) {
            return
        }
        // Nothing was replaced, so there are no backups to handle and nothing to reload.
        if (result == UpdaterResult.UP_TO_DATE) {
            return
        }

        // If the update was successful, we should clean up.
        if (result == UpdaterResult.DONE) {
            // Discard the backups of the replaced files before running the cleanup below.
            for (file in backupFiles) {
                // A backup's name is the full local path plus .bak, for example avkccert.db
                // becomes avkccert.db.bak.
                FileUtils.instance.deleteFile(File(file.absolutePath + ".bak"))
            }
            cleanup()
            return
        }

        // The update failed: restore the backed-up files and reload the previous whitelist.
        NLOKLog.w(LOG_TAG, "Update failed, reverting back changed files")
        for (file in backupFiles) {
            val backupFile = File(file.absolutePath + ".bak")
            if (!backupFile.exists()) {
                continue
            }
            // The downloaded file is deleted first, so the backup can be renamed onto its name.
            FileUtils.instance.deleteFile(file)
            if (!backupFile.renameTo(file)) {
                NLOKLog.w(LOG_TAG, "Failed to remove extension .bak from ${file.absolutePath}")
            }
        }
        val path = File(installPath(), DATABASE_FILE).absolutePath
        // Reloads so that the in-memory list matches the restored database. The result is ignored.
        certVerifier!!.tryLoadWhiteList(path)

    }

    override fun beforeDownload(remoteFiles: MutableList<FileEntry>): UpdaterResult {
        if (config == null) {
            return UpdaterResult.ERROR_BAD_CONFIGURATION
        }
        // Collect the local files matching the remote files, where the local files may or may not
        // still exist.
        backupFiles.clear()
        for (remoteFile in remoteFiles) {
            // Only the last path segment is kept, so lists/avkccert.db maps to avkccert.db in the
            // install path.
            val localFile = File(installPath(), remoteFile.name.substringAfterLast("/"))
            backupFiles.add(localFile)
        }
        return UpdaterResult.DONE
    }

    override fun beforeUpdate(): UpdaterResult {
        if (config == null) {
            return UpdaterResult.ERROR_BAD_CONFIGURATION
        }
        certVerifier = MavapiLibControllerInternal.getAVKCCertController().avkcCert
        return UpdaterResult.DONE
    }

    override fun cleanup() {
        if (config == null) {
            return
        }

        val files = File(installPath()).listFiles()
        if (files != null) {
            for (file in files) {
                // Removes only the backup and temporary names. The live avkccert.db stays.
                if (file.name == DATABASE_FILE_BACKUP || file.name == DATABASE_FILE_TMP) {
                    FileUtils.instance.deleteFile(file)
                }
            }
        }
    }

    override fun getModuleName(): String {
        return AVKCCertController::class.java.simpleName
    }

    override fun toString(): String {
        return getModuleName()
    }

    override fun tryRecover() {
        if (config == null) {
            return
        }

        val fileBackup = File(installPath(), DATABASE_FILE_BACKUP)
        if (fileBackup.exists()) {
            val file = File(installPath(), DATABASE_FILE)
            // A leftover backup is moved back to the database name. If that fails, only an error
            // is logged.
            if (!fileBackup.renameTo(file)) {
                NLOKLog.e(LOG_TAG, "Failed to recover ${file.name}. Run Updater to fix '${getModuleName()}' module")
            }
        }
    }

}
