/*
 * Room entity for a file queued for upload, keyed by its digest. canBeUploaded checks the file on
 * disk, and isFromKnownStore compares an app's installer with the TrustedInstallers list.
 */
package com.brarilia.mavapi.internal.db

import android.content.Context
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brarilia.mavapi.internal.log.NLOKLog
import installedapps.dao.TrustedInstallers
import app.fileutil.Sha256Hasher
import java.io.File

@Keep
@Entity
internal data class UploadPackageInfo(
    @PrimaryKey @ColumnInfo var digest: String,
    @ColumnInfo var packageName: String,
    @ColumnInfo var packagePath: String,
    @ColumnInfo var ttl: Long,
    @ColumnInfo var modifiedAt: Long
) {
    companion object {
        private const val TAG = "MavProtectionCloud"
        const val MAX_FILE_SIZE = 10 //in mb
    }

    /**
     * Falls back to an empty string when no installer is recorded or the lookup throws, for
     * example for a package that is not installed.
     */
    private fun getStoreName(context: Context, packageName: String): String {
        return try {
            context.packageManager.getInstallerPackageName(packageName).orEmpty()
        } catch (t: Throwable) {
            NLOKLog.e(TAG, "Ignored Exception: ${t.message}")
            ""
        }
    }

    /**
     * Rejects the file if it is missing, its hash no longer equals digest, it is empty, or it is
     * over the size cap.
     */
    fun canBeUploaded(): Boolean {
        if (!File(packagePath).exists()) {
            return false
        }
        val digestFile = Sha256Hasher.instance.sha256File(File(packagePath))
        if (digestFile != digest) {
            return false
        }
        try {
            val fileSizeBytes = File(packagePath).length()
            if (fileSizeBytes == 0L) {
                return false
            }
            // Integer division rounds down, so a 10.9 MB file gives 10 and passes, while an 11 MB
            // file gives 11 and is rejected.
            if (fileSizeBytes / 1024 / 1024 > MAX_FILE_SIZE) {
                return false
            }
        } catch (e: SecurityException) {
            NLOKLog.e(TAG, "Exception: ${e.message}")
            return false
        }

        return true
    }

    override fun toString(): String {
        return "UploadPackageInfo(digest='$digest', packageName='$packageName', packagePath='$packagePath')"
    }

    /**
     * Looks up the packageName argument, not the field of the same name.
     */
    fun isFromKnownStore(context: Context, packageName: String): Boolean {
        val storeName = getStoreName(context, packageName)
        val installerItem = TrustedInstallers.instance
        return installerItem.getInstallerPackages().contains(storeName)
    }
}
