/*
 * Checks installed and stored APKs against a cloud reputation service, using a local package-info
 * cache and an optional certificate verifier before it asks the network. syncCache must run first.
 * It drops cached entries whose package is gone, has changed version or is excluded by the
 * callback, then parses the uncached installed APKs in parallel and stores them, which sets
 * cacheSynced; checkInstalledApks needs that flag. Both query paths first produce quick local
 * detections, then pass the rest to checkHashes. checkHashes queries the network in chunks, writes
 * verdicts and upload requests to the database and reports each chunk through the callback.
 * stopScanRequest sets stopRequested, which is checked between steps so that the remaining
 * packages are reported as cancelled instead of queried; upload entries written by checkHashes are
 * later listed by getUploadPackages and sent by uploadPackage.
 */
package app.cloud

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.cloud.net.NetworkService
import app.cloud.net.PackageInfoClient
import app.config.SdkState
import app.whitelist.AVKCCertControllerImpl
import app.whitelist.WhitelistCertVerifier
import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.internal.MavapiLibControllerInternal
import com.brarilia.mavapi.internal.apktool.ApkFile
import com.brarilia.mavapi.internal.db.AntivirusPackageInfo
import com.brarilia.mavapi.internal.db.UploadPackageInfo
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.plugins.AVKCCertController
import com.brarilia.mavapi.protectionCloud.DetectionStatus
import com.brarilia.mavapi.protectionCloud.ProtectionCloud
import com.brarilia.mavapi.protectionCloud.ProtectionCloudConfig
import com.brarilia.mavapi.protectionCloud.ProtectionCloudDetection
import com.brarilia.mavapi.protectionCloud.ProtectionCloudErrorCodes
import com.brarilia.mavapi.protectionCloud.ProtectionCloudQueryCallback
import com.brarilia.mavapi.protectionCloud.ProtectionCloudResult
import com.brarilia.mavapi.protectionCloud.ProtectionCloudSyncCallback
import com.brarilia.mavapi.protectionCloud.SourceDetection
import com.brarilia.mavapi.protectionCloud.UploadDataType
import com.brarilia.mavapi.protectionCloud.internal.data_models.CloudResults
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Internal implementation of threat detection analysis
 * using Cloud data to determine if APK is dangerous
 */
class ProtectionCloudImpl(
    private val context: Context,
    config: ProtectionCloudConfig,
) : ProtectionCloud {
    /**
     * Outcome of analyzeFile for one stored path: PackageInfo means the APK still needs a hash
     * lookup, Detection is a final local verdict, and Error means the file could not be read or no
     * package info could be built from it.
     */
    sealed class ScanResult {
        data class PackageInfo(val packageInfo: AntivirusPackageInfo) : ScanResult()
        data class Detection(val detection: ProtectionCloudDetection) : ScanResult()
        data class Error(val exception: Throwable) : ScanResult()
    }

    /**
     * Holds the network request of the chunk that checkHashes is processing, so cancelScan can
     * cancel it from another thread; it is replaced for every chunk.
     */
    private var syncJob: Deferred<List<CloudResults>>? = null
    /**
     * Volatile so that a stop set by stopScanRequest on another thread is seen by the loops of a
     * running query; each query resets it to false when it starts.
     */
    @Volatile private var stopRequested = false
    /**
     * Set only at the end of syncCache and cleared by resetState; checkInstalledApks refuses to
     * run while it is false.
     */
    private var cacheSynced = false
    /**
     * Optional verifier installed through setAvkcCert; while it is null no package is marked clean
     * by certificate, and every package goes on to the cache or cloud checks.
     */
    private var avkCert: WhitelistCertVerifier? = null
    /**
     * Opened at construction; only resetState uses it, to clear all of its entries.
     */
    private var prefs: SharedPreferences? = null

    /**
     * The config is stored globally so that syncCache and checkHashes can read the thread count
     * and upload flag from SdkState, and the shared client is initialised with it before any query
     * can run.
     */
    init {
        prefs = context.getSharedPreferences("mavapi_apc_prefs", Context.MODE_PRIVATE)
        SdkState.instance.protectionCloudConfig = config
        PackageInfoClient.instance.initClient(config)
    }

    /**
     * Rebuilds package info for an upload entry from its APK; when the file is gone or is no
     * longer a valid APK, the entry is removed from the upload table and null is returned, so
     * uploadPackage stops there.
     */
    private fun loadPackageInfo(path: String): AntivirusPackageInfo? {
        val database = SdkState.instance.database!!
        val pack = database.getUploadPackage(path)
        NLOKLog.d("MavProtectionCloud", "Package ---> $pack")

        val fileExist = File(pack.packagePath).exists()
        if (!fileExist) {
            database.deleteUploadPackage(path)
            NLOKLog.e("MavProtectionCloud", "@upload: App no longer on the device")
            return null
        }

        val apk = ApkFile.parse(path)
        if (!apk.validApk) {
            database.deleteUploadPackage(path)
            NLOKLog.e("MavProtectionCloud", "@upload: Apk file not valid")
            return null
        }

        return apk.toAntivirusPackageInfo()
    }

    /**
     * Initialisation is finished in the constructor, so this and getInitStatus return fixed
     * success values whatever the current state.
     */
    override fun getInitErrorCode(): ProtectionCloudErrorCodes {
        return ProtectionCloudErrorCodes.OK
    }

    override fun getInitStatus(): InitStatus {
        return InitStatus.SUCCESSFUL
    }

    /**
     * Prunes the upload table while listing it. For example, an entry whose ttl lies one second in
     * the past is deleted and left out, and each kept entry is mapped to its name and path.
     */
    override fun getUploadPackages(): List<UploadDataType> {
        val database = SdkState.instance.database!!
        val packages = ArrayList<UploadPackageInfo>()

        val pkgs = database.getUploadPackages()
        for (pkg in pkgs) {
            // An entry qualifies only if it can be uploaded, was not installed from a known store,
            // and its ttl, in milliseconds, has not passed; entries that don't qualify are removed
            // and not returned.
            val canUpload = pkg.canBeUploaded() &&
                    !pkg.isFromKnownStore(context, pkg.packageName) &&
                    pkg.ttl > System.currentTimeMillis()
            if (canUpload) {
                packages.add(pkg)
            } else {
                // Removal is keyed by the APK path, the same key that loadPackageInfo and
                // uploadToServer use.
                SdkState.instance.database!!.deleteUploadPackage(pkg.packagePath)
            }
        }

        return packages.map { up ->
            UploadDataType(up.packageName, up.packagePath)
        }
    }


    /**
     * Callback form: detections stream through onProgress and the returned status is dropped, but
     * a missing cache sync still reaches the caller through onError and onComplete.
     */
    override fun queryInstalledAPKsSync(packageNames: List<String>, callback: ProtectionCloudQueryCallback) {
        checkInstalledApks(packageNames, callback)
    }

    override fun queryStoredAPKs(packageNames: List<String>, callback: ProtectionCloudQueryCallback) {
        analyzeStoredApks(packageNames, callback)
    }


    /**
     * Stops an ongoing scanning request.
     */
    override fun stopScanRequest() {
        // cancelScan sets the stop flag and also cancels the network request in flight.
        cancelScan()
    }

    /**
     * Performs a synchronization of the locally cached entries with the current
     * package manager state. Meant to be executed before any query requests
     *
     * @param callback Callback used to exclude packages from the cache
     */
    override fun syncCache(callback: ProtectionCloudSyncCallback) = synchronized(this) {
        // The whole sync runs under the instance lock, so two syncCache calls cannot interleave;
        // the query methods do not take this lock.
        val packageManager = context.packageManager
        val devicePolicyManager =
            context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

        // Fetched with the signature flag that the companion object picks by API level.
        val currentPkgs = packageManager.getInstalledPackages(packageFlags)
        val validPkgs = ArrayList<PackageInfo>()
        // validate cached results
        val database = SdkState.instance.database!!
        val apis = database.getAllPackageInfos()
            .filterNotNull()
        // A cached entry is kept only if its package is still installed, isSameVersionWith accepts
        // it and the callback does not exclude it; any other entry is deleted, so it is either
        // rebuilt below or dropped.
        for (api in apis) {
            // findPackage returns the instance held in currentPkgs itself, which lets the
            // removeAll below drop validated packages by object identity.
            val info = findPackage(currentPkgs, api.packageName)
            if (info == null || !api.isSameVersionWith(info) || callback.onExcludePackage(info)) {
                SdkState.instance.database!!.deletePackageInfo(api.packageName)
            } else {
                validPkgs.add(info)
            }
        }

        // remove valid pkgs from the current collection to check for missing caches
        currentPkgs.removeAll(validPkgs.toSet())

        // Synchronized because the coroutines below add to it from several pool threads at the
        // same time.
        val apiInfoList = Collections.synchronizedList(ArrayList<AntivirusPackageInfo>())

        // Thread count comes from the config, and is one when no config is set; for example, 4
        // lets up to four APKs be parsed at once.
        val threads = SdkState.instance.protectionCloudConfig?.syncCacheThreads ?: 1
        val dispatcher = Executors.newFixedThreadPool(threads).asCoroutineDispatcher()

        // runBlocking returns only after every launched child has finished, so the list is
        // complete before the saving below begins.
        runBlocking {

            // The callback is asked again about packages that had no valid cache entry, so
            // excluded packages are never parsed; these calls happen on the blocking thread,
            // before each launch.
            currentPkgs.filter { !callback.onExcludePackage(it) }
                .forEach { info ->
                    launch(dispatcher) {
                        val path = info.applicationInfo?.publicSourceDir
                        // A package without a readable source directory gets no cache entry; it is
                        // only logged.
                        if (path.isNullOrEmpty()) {
                            NLOKLog.e(
                                "MavProtectionCloud",
                                "Package is ignored as there is no access to it: ${info.packageName}"
                            )
                            return@launch
                        }

                        val apk = ApkFile.parse(path)
                        if(!apk.validApk){
                            NLOKLog.e("MavProtectionCloud", "Failed to extract information for '${info.packageName}' from APK file '${apk.apkFilename}'")
                            return@launch
                        }

                        apiInfoList.add(
                            AntivirusPackageInfo.create(
                                devicePolicyManager,
                                packageManager,
                                info,
                                apk
                            )
                        )
                    }
                }
        }
        // The pool's threads end once every package has been parsed.
        dispatcher.close()

        // Saved in chunks of 64; for example, 150 new entries become writes of 64, 64 and 22,
        // followed by a single WAL checkpoint.
        for (pkgChunk in apiInfoList.chunked(64)) {
            SdkState.instance.database!!.savePackageInfos(pkgChunk)
        }
        SdkState.instance.database!!.checkpointWal()

        currentPkgs.clear()
        apiInfoList.clear()

        // Set only after all writes have finished; an exception earlier in the method leaves
        // installed-app queries refusing with CACHE_NOT_SYNCHRONIZED.
        cacheSynced = true
    }

    /**
     * Uploads a package to the Protection Cloud if the cloud requests it, then removes
     * it from the stored upload list.
     *
     * @param packagePath Package's path (apk file path)
     */
    override fun uploadPackage(packagePath: String) {
        val packInfo = loadPackageInfo(packagePath)

        if (packInfo == null) {
            return
        }

        // Uses the shared client; uploadToServer keeps the upload entry when anything throws and
        // removes it otherwise.
        uploadToServer(packInfo, PackageInfoClient.instance)
    }

    /**
     * Blocking form: every onProgress batch is gathered into one list, and onComplete and onError
     * are ignored because the returned status covers the failing case.
     */
    override fun queryInstalledAPKsSync(packageNames: List<String>): ProtectionCloudResult {
        val detections = ArrayList<ProtectionCloudDetection>()
        val status = checkInstalledApks(packageNames, object : ProtectionCloudQueryCallback {
                override fun onProgress(results: ProtectionCloudResult.Detections) {
                    detections.addAll(results.detections)
                }
                override fun onComplete(resultStatus: ProtectionCloudErrorCodes) {
                }
                override fun onError(errorCode: ProtectionCloudResult.Failure) {
                }
            }
        )

        // Only CACHE_NOT_SYNCHRONIZED can arrive here as a non-OK status; network failures appear
        // as per-package error statuses inside the detections.
        if (status != ProtectionCloudErrorCodes.OK) {
            return ProtectionCloudResult.Failure(status)
        }

        return ProtectionCloudResult.Detections(detections)
    }

    /**
     * Always returns Detections; unreadable files appear as detections carrying
     * FILE_READ_ACCESS_NOT_GRANTED, not as a Failure.
     */
    override fun queryStoredAPKs(packageNames: List<String>): ProtectionCloudResult {
        val detections = ArrayList<ProtectionCloudDetection>()
        analyzeStoredApks(packageNames, object : ProtectionCloudQueryCallback {
            override fun onProgress(results: ProtectionCloudResult.Detections) {
                detections.addAll(results.detections)
            }
            override fun onComplete(resultStatus: ProtectionCloudErrorCodes) {
            }
            override fun onError(errorCode: ProtectionCloudResult.Failure) {
            }
        })

        return ProtectionCloudResult.Detections(detections)
    }

    private fun cancelScan() {
        stopRequested = true
        // Cancelling the pending request makes its await throw a cancellation, which the catch in
        // checkHashes maps to USER_CANCELLATION through toErrorCode.
        syncJob?.cancel(CancellationException("On user demand"))
    }

    /**
     * Branch order matters: UnknownHostException and SocketTimeoutException are both IOExceptions,
     * so they must be tested before the general IOException branch or they would map to
     * NETWORK_ERROR. For example, a failed host lookup yields SERVER_UNREACHABLE, and
     * CloudException carries its own code.
     */
    private fun toErrorCode(e: Throwable): ProtectionCloudErrorCodes {
        return when (e) {
            is CloudException -> {
                NLOKLog.e("MavProtectionCloud", e.message)
                e.code
            }
            is UnknownHostException -> {
                NLOKLog.e("MavProtectionCloud", "Failed to connect to server: " + e.message)
                ProtectionCloudErrorCodes.SERVER_UNREACHABLE
            }
            is SocketTimeoutException -> {
                NLOKLog.e("MavProtectionCloud", "Connection timeout")
                ProtectionCloudErrorCodes.TIMEOUT
            }
            is IOException -> {
                NLOKLog.e("MavProtectionCloud", "IO error: " + e.message)
                ProtectionCloudErrorCodes.NETWORK_ERROR
            }
            is CancellationException -> {
                NLOKLog.e("MavProtectionCloud", "User Cancellation Demand")
                ProtectionCloudErrorCodes.USER_CANCELLATION
            }
            else -> {
                NLOKLog.e("MavProtectionCloud", "Unexpected  error: " + e.message, e)
                ProtectionCloudErrorCodes.INTERNAL
            }
        }
    }

    /**
     * Each entry is treated as a file path, not a package name, and passed to analyzeFile; only
     * the entries that return PackageInfo go on to the network.
     */
    private fun analyzeStoredApks(packageNames: List<String>, callback: ProtectionCloudQueryCallback) {
        val apiPkgList = ArrayList<AntivirusPackageInfo>()
        val skippedResult = ArrayList<ProtectionCloudDetection>()
        // Reset so that a stop left over from an earlier query does not cancel this one.
        stopRequested = false

        NLOKLog.d("MavProtectionCloud", "Analyzing files: exclude non-APK, check integrity and extract metadata")
        val startLocal = System.currentTimeMillis()

        for (pkg in packageNames) {
            // Local verdicts (missing, invalid, certificate-clean or cancelled) are gathered and
            // sent in one batch after the loop, while each unreadable file is reported at once
            // with an onError and a single-item progress batch.
            when (val result = analyzeFile(pkg)) {
                is ScanResult.PackageInfo -> {
                    apiPkgList.add(result.packageInfo)
                }
                is ScanResult.Detection -> {
                    skippedResult.add(result.detection)
                }
                is ScanResult.Error -> {
                    val status = ProtectionCloudErrorCodes.FILE_READ_ACCESS_NOT_GRANTED
                    callback.onError(ProtectionCloudResult.Failure(status))
                    callback.onProgress(ProtectionCloudResult.Detections(listOf(ProtectionCloudDetection(pkgName = pkg, errorStatus = status))))
                }
            }
        }

        NLOKLog.d("MavProtectionCloud","Took %.2fs to analyze and filter apks. ", (System.currentTimeMillis()-startLocal)/1000.0f)
        // Sent even when the list is empty.
        callback.onProgress(ProtectionCloudResult.Detections(skippedResult))

        // If a stop arrived during the loop, the network step is skipped and completion is
        // reported as OK.
        if (stopRequested) {
            callback.onComplete(ProtectionCloudErrorCodes.OK)
            return
        }

        checkHashes(apiPkgList, callback, PackageInfoClient.instance)
    }

    /**
     * Each installed package is resolved by the first rule that applies: no source directory, stop
     * requested, no package info, version mismatch, fresh cloud TTL or certificate match; only the
     * packages left over go to checkHashes.
     */
    private fun checkInstalledApks(packageNames: List<String>, callback: ProtectionCloudQueryCallback): ProtectionCloudErrorCodes {
        val quickDetection = ArrayList<ProtectionCloudDetection>()
        val uncachedApps = ArrayList<AntivirusPackageInfo>()

        // Precondition: syncCache must have completed since construction or the last resetState.
        if (!cacheSynced) {
            NLOKLog.e("MavProtectionCloud", "Local cache not synchronized. Run syncCache() before making any query")
            val status = ProtectionCloudErrorCodes.CACHE_NOT_SYNCHRONIZED
            callback.onError(ProtectionCloudResult.Failure(errorCode = status))
            callback.onComplete(status)
            return status
        }

        stopRequested = false
        val packageManager = context.packageManager
        val devicePolicyManager =
            context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager

        val installedPackages = packageManager.getInstalledPackages(packageFlags)

        // split the requested names into installed and missing packages
        val validatedInstalledApp = packageNames.partition { name ->
            installedPackages.any { it.packageName == name }
        }

        // Requested names that are not installed are answered NOT_FOUND from SYSTEM; for example,
        // requesting "a" and "b" with only "a" installed lands "b" here.
        for (pkg in validatedInstalledApp.second) {
            quickDetection.add(ProtectionCloudDetection(pkgName = pkg, errorStatus = ProtectionCloudErrorCodes.OK, detectionStatus = DetectionStatus.NOT_FOUND, sourceDetection = SourceDetection.SYSTEM))
        }

        // An empty request list selects every installed package; otherwise only the requested
        // packages that are installed.
        val applicableInstalledApps = installedPackages
            .filter {
                packageNames.isEmpty() || validatedInstalledApp.first.contains(it.packageName)
            }

        for (pkg in applicableInstalledApps) {
            val path = pkg.applicationInfo?.publicSourceDir
            if (path.isNullOrEmpty()) {
                NLOKLog.e("MavProtectionCloud", "Package is ignored as there is no access to it: ${pkg.packageName}")
                continue
            }

            // After a stop, each remaining package still gets a USER_CANCELLATION detection, so
            // the caller receives one answer per package.
            if (stopRequested) {
                val status = ProtectionCloudErrorCodes.USER_CANCELLATION
                quickDetection.add(ProtectionCloudDetection(pkgName = pkg.packageName, errorStatus = status, detectionStatus = DetectionStatus.UNKNOWN, sourceDetection = SourceDetection.UNKNOWN))
                continue
            }

            val database = SdkState.instance.database!!
            // On a cache miss the APK is parsed and the result is stored, so a later query finds
            // it in the cache.
            val cachedPkgInfo = database.getPackageInfo(pkg.packageName)
                ?: AntivirusPackageInfo.create(
                    devicePolicyManager,
                    packageManager,
                    pkg,
                    ApkFile.parse(path)
                )?.also {
                        database.savePackageInfo(it)
                }

            // Reached when no package info could be built; reported as UNKNOWN with an OK error
            // status.
            if(cachedPkgInfo == null) {
                quickDetection.add(ProtectionCloudDetection(pkgName = pkg.packageName, errorStatus = ProtectionCloudErrorCodes.OK, detectionStatus = DetectionStatus.UNKNOWN, sourceDetection = SourceDetection.SYSTEM))
                continue
            }

            // A stale entry is not refreshed here; the caller gets CACHE_NEEDS_UPDATE, and
            // syncCache deletes the old entry and rebuilds it.
            if (!cachedPkgInfo.isSameVersionWith(pkg)) {
                quickDetection.add(ProtectionCloudDetection(pkgName = pkg.packageName, errorStatus = ProtectionCloudErrorCodes.CACHE_NEEDS_UPDATE, detectionStatus = DetectionStatus.UNKNOWN, sourceDetection = SourceDetection.CACHE))
                continue
            }

            // apcTTL is an absolute time in milliseconds. With ttl = now + 1000 the stored cloud
            // verdict is reused, while with ttl = now - 1 the package moves on to the certificate
            // check and then, if that fails, to the network.
            if (cachedPkgInfo.apcTTL >= System.currentTimeMillis()) {
                quickDetection.add(cachedPkgInfo.toProtectionCloudDetection(SourceDetection.CACHE))
            } else {
                // Applies only when the cloud verdict has expired or is absent; a verified package
                // is reported CLEAN from AVKCCERT and is not sent to the network.
                if (avkCert?.verifyPackage(cachedPkgInfo) == true) {
                    quickDetection.add(
                        ProtectionCloudDetection(
                            pkgName = pkg.packageName,
                            errorStatus = ProtectionCloudErrorCodes.OK,
                            detectionStatus = DetectionStatus.CLEAN,
                            sourceDetection = SourceDetection.AVKCCERT
                        )
                    )
                } else {
                    uncachedApps.add(cachedPkgInfo)
                }
            }
        }

        // Quick answers are sent in a single batch before any network call.
        callback.onProgress(ProtectionCloudResult.Detections(quickDetection))

        // A stop during the loop turns every package still waiting for the network into a
        // USER_CANCELLATION detection.
        if (stopRequested) {
            val detections: MutableList<ProtectionCloudDetection> = ArrayList(uncachedApps.size)
            for (pkgInfo in uncachedApps) {
                detections.add(pkgInfo.toProtectionCloudDetection(
                    ProtectionCloudErrorCodes.USER_CANCELLATION, SourceDetection.UNKNOWN))
            }
            callback.onProgress(ProtectionCloudResult.Detections(detections))
            callback.onComplete(ProtectionCloudErrorCodes.OK)

            return ProtectionCloudErrorCodes.OK
        }

        checkHashes(uncachedApps, callback, PackageInfoClient.instance)
        return ProtectionCloudErrorCodes.OK
    }

    /**
     * Asks the cloud about the package and uploads the file only when the status is "UPLOAD" and
     * the URL is non-empty. Any exception is logged and leaves the upload entry for a later try;
     * otherwise the entry is deleted, also when the cloud did not ask for an upload.
     */
    fun uploadToServer(packInfo: AntivirusPackageInfo, networkService: NetworkService) {
        try {
            runBlocking {
                val result = networkService.queryPackageInfo(packInfo)
                NLOKLog.d("MavProtectionCloud", "Result ---> $result")

                if (result.info.status == "UPLOAD") {
                    val url = result.info.uploadURL
                    if (url != null && url.isNotEmpty()) {
                        NLOKLog.d(
                            "MavProtectionCloud",
                            "Upload ---> ${packInfo.packageName} <-> ${packInfo.packagePath} <-> ${result.info.uploadURL}"
                        )

                        with(File(packInfo.packagePath)) {
                            if (!exists() || !isFile) {
                                // Thrown inside the try, so the catch below keeps the upload
                                // entry.
                                throw Throwable("File ${absolutePath} doesn't exist on device!!")
                            } else {
                                networkService.uploadFile(this, result.info.uploadURL!!)
                            }
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            NLOKLog.e("MavProtectionCloud", "@upload: ERROR: ${ex.message}")
            return
        }

        val database = SdkState.instance.database!!
        database.deleteUploadPackage(packInfo.packagePath!!)

        NLOKLog.i("MavProtectionCloud", "@upload: SUCCESS")
    }

    /**
     * A faster check that runs only locally and checks for the file existence
     * and integrity. If it returns the object, it needs further scanning for
     * possible matches on APK hash
     */
    private fun analyzeFile(path: String): ScanResult {
        // Checked first so that after a stop the remaining paths cost no file access.
        if (stopRequested) {
            return ScanResult.Detection(
                ProtectionCloudDetection(
                    pkgName = path,
                    errorStatus = ProtectionCloudErrorCodes.USER_CANCELLATION,
                    detectionStatus = DetectionStatus.UNKNOWN,
                    sourceDetection = SourceDetection.UNKNOWN
                )
            )
        }

        // exists() can throw SecurityException without permission; the resulting Error is reported
        // by the caller as FILE_READ_ACCESS_NOT_GRANTED.
        try {
            if (!File(path).exists()) {
                return ScanResult.Detection(
                    ProtectionCloudDetection(
                        pkgName = path,
                        errorStatus = ProtectionCloudErrorCodes.OK,
                        detectionStatus = DetectionStatus.NOT_FOUND,
                        sourceDetection = SourceDetection.SYSTEM
                    )
                )
            }
        } catch (ex: SecurityException) {
            NLOKLog.e("MavProtectionCloud", "Failed to read $path!!")
            return ScanResult.Error(ex)
        }

        val apk = ApkFile.parse(path)
        // A file that does not parse as a valid APK is answered UNKNOWN with an OK error status.
        if (!apk.validApk) {
            return ScanResult.Detection(
                ProtectionCloudDetection(
                    pkgName = path,
                    errorStatus = ProtectionCloudErrorCodes.OK,
                    detectionStatus = DetectionStatus.UNKNOWN,
                    sourceDetection = SourceDetection.UNKNOWN
                )
            )
        }

        // A certificate match makes the file clean without any hash lookup.
        if (avkCert?.verifyApk(apk) == true) {
            NLOKLog.i("MavProtectionCloud", "Marked '${apk.apkFilename}' as trusted. Set result to clean")
            return ScanResult.Detection(
                ProtectionCloudDetection(
                    pkgName = path,
                    errorStatus = ProtectionCloudErrorCodes.OK,
                    detectionStatus = DetectionStatus.CLEAN,
                    sourceDetection = SourceDetection.AVKCCERT
                )
            )
        }

        val packageInfo = apk.toAntivirusPackageInfo()
        return if(packageInfo != null) {
            ScanResult.PackageInfo(packageInfo)
        }
        else {
            // The caller reports this Error as FILE_READ_ACCESS_NOT_GRANTED as well.
            ScanResult.Error(Throwable("No package info"))
        }
    }


    /**
     * Queries the cloud in chunks of 50 and sends each chunk one progress batch; for example, 120
     * packages become requests of 50, 50 and 20. onComplete is always sent with OK at the end,
     * whatever the chunks returned.
     */
    fun checkHashes(
        packageInfoList: List<AntivirusPackageInfo>,
        callback: ProtectionCloudQueryCallback,
        networkService: NetworkService) {
        val startLocal = System.currentTimeMillis()
        for (pkgChunk in packageInfoList.chunked(50)) {
            // After a stop, each remaining chunk still sends one onError plus a cancelled
            // detection for each of its packages, so no package goes unanswered.
            if (stopRequested) {
                callback.onError(
                    ProtectionCloudResult.Failure(
                        ProtectionCloudErrorCodes.USER_CANCELLATION
                    )
                )
                val detections = ArrayList<ProtectionCloudDetection>(pkgChunk.size)
                for (pkgInfo in pkgChunk) {
                    detections.add(
                        pkgInfo.toProtectionCloudDetection(
                            ProtectionCloudErrorCodes.USER_CANCELLATION, SourceDetection.UNKNOWN
                        )
                    )
                }

                callback.onProgress(ProtectionCloudResult.Detections(detections))
                continue
            }

            try {
                runBlocking {
                    // Stored in syncJob so that cancelScan can interrupt it mid-request;
                    // runBlocking keeps the calling thread blocked until the chunk is done.
                    syncJob = async { networkService.queryPackageInfos(pkgChunk) }
                    val jobList = syncJob!!.await()
                    val detectionList = ArrayList<ProtectionCloudDetection>()

                    // Results are matched to packages by SHA-256 digest, so several packages
                    // sharing a hash all get the same verdict, and a package with no matching
                    // result gets no detection in this batch.
                    for (cloudResult in jobList) {
                        val responsesByHash = ArrayList<AntivirusPackageInfo>()
                        for (pkgInfo in pkgChunk) {
                            if (pkgInfo.sha256 == cloudResult.digest) {
                                responsesByHash.add(pkgInfo)
                            }
                        }

                        for (pkgInfo in responsesByHash) {
                            // Copied onto the package objects so the save below stores the new
                            // verdict and TTL, which checkInstalledApks later uses to skip the
                            // network.
                            pkgInfo.apcCategory = cloudResult.info.apcCategory
                            pkgInfo.apcDetection = cloudResult.info.apcDetection
                            pkgInfo.apcTTL = cloudResult.info.apcTTL
                            pkgInfo.status = cloudResult.info.status

                            detectionList.add(pkgInfo
                                .toProtectionCloudDetection(SourceDetection.CLOUD)
                            )
                        }
                    }

                    val database = SdkState.instance.database!!
                    // The whole chunk is saved, including packages that had no cloud result.
                    database.savePackageInfos(pkgChunk)
                    database.checkpointWal()

                    if (SdkState.instance.protectionCloudConfig?.isUploadEnabled == true) {
                        val uploadList = jobList.filter {
                                item -> item.info.status == "UPLOAD"
                        }
                        val uploadedPackages = ArrayList<UploadPackageInfo>(uploadList.size)
                        for (cloudResult in uploadList) {
                            // first takes the first package with this digest; when none matches it
                            // throws, and the catch below reports the whole chunk as failed.
                            val pkgInfo = pkgChunk.first { item ->
                                item.sha256 == cloudResult.digest
                            }

                            // A null path becomes an empty string, which the filter below removes,
                            // so no upload entry without a path is stored.
                            val packagePath = if (pkgInfo.packagePath == null) "" else pkgInfo.packagePath
                            uploadedPackages.add(
                                UploadPackageInfo(
                                    cloudResult.digest,
                                    pkgInfo.packageName,
                                    packagePath!!,
                                    cloudResult.info.apcTTL,
                                    System.currentTimeMillis()
                                )
                            )
                        }

                        database.saveUploadPackages(
                            uploadedPackages.filter {
                                    packageInfo -> packageInfo.packagePath.isNotEmpty()
                            }
                        )
                    }

                    // Progress is sent only after the database writes have succeeded.
                    callback.onProgress(ProtectionCloudResult.Detections(detectionList))
                }
            } catch (ex: Throwable) {
                // Any failure (network, cancellation or database) marks every package of the chunk
                // with the mapped status, and the loop goes on with the next chunk.
                val status = toErrorCode(ex)
                callback.onError(ProtectionCloudResult.Failure(status))
                val detectionList = ArrayList<ProtectionCloudDetection>(pkgChunk.size)
                for (pkgInfo in pkgChunk) {
                    detectionList.add(
                        pkgInfo.toProtectionCloudDetection(status, SourceDetection.UNKNOWN)
                    )
                }

                callback.onProgress(ProtectionCloudResult.Detections(detectionList))
            }
        }
        NLOKLog.d("MavProtectionCloud",
            "Took %.2fs to check %d hash(es)",
            (System.currentTimeMillis()-startLocal)/1000.0f, packageInfoList.size)
        callback.onComplete(ProtectionCloudErrorCodes.OK)
    }

    fun setAvkcCert(plugin: AVKCCertController) {
        // The plugin's certificate object must be a WhitelistCertVerifier, otherwise the cast
        // throws ClassCastException.
        avkCert = plugin.getAVKCCert() as WhitelistCertVerifier
    }

    /**
     * The certificate controller is reset only when a verifier was set. Afterwards installed-app
     * queries refuse until syncCache runs again, and with the config cleared syncCache uses one
     * thread and uploads count as disabled.
     */
    fun resetState(dropAllData: Boolean) {
        if (avkCert != null) {
            with(MavapiLibControllerInternal.getAVKCCertController() as AVKCCertControllerImpl) {
                reset(dropAllData)
            }
            avkCert = null
        }
        PackageInfoClient.instance.release()

        cacheSynced = false

        // commit writes synchronously, so the preferences are empty when this returns.
        prefs?.edit()?.clear()?.commit()
        SdkState.instance.protectionCloudConfig = null
    }

    companion object {
        private var packageFlags: Int = 0
        /**
         * Evaluated once when the class loads: API 28 and newer request GET_SIGNING_CERTIFICATES,
         * older versions GET_SIGNATURES.
         */
        init { packageFlags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES }

        /**
         * Linear search that returns the first package with a matching name, as the very instance
         * held in the list, or null.
         */
        private fun findPackage(packageList: List<PackageInfo>, packageName: String): PackageInfo? {
            for (pkg in packageList) {
                if (pkg.packageName == packageName) return pkg
            }
            return null
        }
    }
}
