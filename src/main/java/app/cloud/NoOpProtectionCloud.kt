/*
 * Stands in for a cloud backend that could not start. Every query fails with the error code given
 * at construction, and every other operation does nothing. Callback queries report the failure
 * through onError and then onComplete, in that order, while the synchronous variants return the
 * same Failure directly.
 */
package app.cloud

import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.protectionCloud.UploadDataType
import com.brarilia.mavapi.protectionCloud.ProtectionCloud
import com.brarilia.mavapi.protectionCloud.ProtectionCloudErrorCodes
import com.brarilia.mavapi.protectionCloud.ProtectionCloudQueryCallback
import com.brarilia.mavapi.protectionCloud.ProtectionCloudResult
import com.brarilia.mavapi.protectionCloud.ProtectionCloudSyncCallback

class NoOpProtectionCloud(private val error: ProtectionCloudErrorCodes) : ProtectionCloud {
    override fun getInitStatus(): InitStatus = InitStatus.FAILED
    override fun getInitErrorCode(): ProtectionCloudErrorCodes = error

    override fun stopScanRequest() {}
    override fun uploadPackage(packagePath: String) {}
    /**
     * Both callback methods are invoked directly on the caller's thread before this returns.
     */
    override fun queryInstalledAPKsSync(
        packageNames: List<String>,
        callback: ProtectionCloudQueryCallback
    ) {
        callback.onError(ProtectionCloudResult.Failure(error))
        callback.onComplete(error)
    }

    override fun queryInstalledAPKsSync(packageNames: List<String>): ProtectionCloudResult {
        return ProtectionCloudResult.Failure(error)
    }

    override fun queryStoredAPKs(
        packageNames: List<String>,
        callback: ProtectionCloudQueryCallback
    ) {
        callback.onError(ProtectionCloudResult.Failure(error))
        callback.onComplete(error)
    }

    override fun queryStoredAPKs(packageNames: List<String>): ProtectionCloudResult {
        return ProtectionCloudResult.Failure(error)
    }

    override fun getUploadPackages(): List<UploadDataType> {
        return emptyList()
    }

    /**
     * Ignores the callback entirely; no sync result is delivered.
     */
    override fun syncCache(callback: ProtectionCloudSyncCallback) {}
}
