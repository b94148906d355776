package com.brarilia.mavapi.protectionCloud

import com.brarilia.mavapi.InitStatus

/**
 * Interface defining the implementation used to query, for the presence of
 * possible malware, applications stored in the filesystem or installed applications.
 */
interface ProtectionCloud {
    /**
     * The status with which the Protection Cloud was initialized
     */
    fun getInitStatus(): InitStatus

    /**
     * If Protection Cloud initialization has failed the error code will be present.
     */
    fun getInitErrorCode(): ProtectionCloudErrorCodes

    /**
     * The list of packages for upload.
     */
    fun getUploadPackages(): List<UploadDataType>

    /**
     * Inspects the application packages stored in the file system in a synchronous manner.
     *
     * @param forcePackages Optional. List of packages to force-check.
     *
     * @return A Result object containing a list of [ProtectionCloudDetection] objects containing the detection status,
     * detection name, and source of the detection.
     */
    fun queryStoredAPKs(forcePackages: List<String> = emptyList()):
        ProtectionCloudResult

    /**
     * Inspects the application packages stored in the file system and delivers the result to the callback.
     *
     * @param forcePackages Optional. List of packages to force-check.
     * @param callback Receives the query result
     */
    fun queryStoredAPKs(forcePackages: List<String> = emptyList(), callback: ProtectionCloudQueryCallback)

    /**
     * Inspects the installed application packages in a synchronous manner.
     *
     * @param forcePackages Optional. List of packages to force-check.
     *
     * @return A Result object containing a list of [ProtectionCloudDetection] objects containing the detection status,
     * detection name, and source of the detection.
     */
    fun queryInstalledAPKsSync(forcePackages: List<String> = emptyList()):
        ProtectionCloudResult

    /**
     * Inspects the installed application packages and delivers the result to the callback.
     *
     * @param forcePackages Optional. List of packages to force-check.
     * @param callback Receives the query result
     */
    fun queryInstalledAPKsSync(forcePackages: List<String> = emptyList(), callback: ProtectionCloudQueryCallback)

    /**
     * Uploads the given package.
     *
     * @param packageName The package that needs to be uploaded
     */
    fun uploadPackage(packageName: String)

    /**
     * Method used to stop any ongoing scan query request made to the Protection Cloud.
     */
    fun stopScanRequest()

    /**
     * This method is used for syncing the internal cache.
     */
    @Throws(InterruptedException::class)
    fun syncCache(callback: ProtectionCloudSyncCallback)
}
