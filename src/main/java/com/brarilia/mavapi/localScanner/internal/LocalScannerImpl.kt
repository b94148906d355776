/*
 * Wraps a native scanning engine behind a handle that the constructor creates and destroy
 * releases; a handle of zero marks the instance as unusable. scan runs on the caller's thread. It
 * resets a shared callback data object and lets an attached certificate verifier accept an APK
 * without scanning. Otherwise it hands the data to the native scan, whose outcome comes back
 * through onScanComplete or onScanError. When SdkState.enabled is set, completed results are first
 * reported to FpcReporter while the thread waits for the answer. stop and destroy guard the handle
 * with a separate lock, so stop can run while scan holds the instance monitor.
 */
package com.brarilia.mavapi.localScanner.internal

import app.config.LocalScannerException
import app.config.SdkState
import app.fileutil.Sha256Hasher
import app.fpc.Detection
import app.fpc.FpcReporter
import app.logging.ResponseLogger
import app.whitelist.WhitelistCertVerifier
import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.internal.apktool.ApkFile
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.localScanner.LocalScanner
import com.brarilia.mavapi.localScanner.LocalScannerCallback
import com.brarilia.mavapi.localScanner.LocalScannerCallbackData
import com.brarilia.mavapi.localScanner.LocalScannerDetectionResult
import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes
import com.brarilia.mavapi.plugins.AVKCCertController
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class LocalScannerImpl : LocalScanner {

    companion object {
        private const val TAG = "MavLocalScanner"
    }

    private var callback: LocalScannerCallback? = null
    /**
     * One instance is reused by every scan, so its contents describe only the most recent scan.
     */
    private val callbackData = LocalScannerCallbackData("")

    /**
     * Only stop and destroy use this lock, while scan synchronizes on the instance, so stop can
     * reach the native stop while a scan is still running.
     */
    private val lock = Any()
    private var nativeHandle: Long = 0
    private var cert: WhitelistCertVerifier? = null
    /**
     * Set by checkFalsePositives so that stop can cancel a pending report.
     */
    private var scanJob: Deferred<List<*>>? = null

    init {
        // The handle must be stored before getExpirationDate runs, because that method returns
        // Date(0) while the handle is zero.
        nativeHandle = createNativeObject()
        if (nativeHandle == 0L) {
            throw LocalScannerException(
                LocalScannerErrorCodes.INTERNAL_ERROR,
                "Unable to create instance"
            )
        } else {
            with(SdkState) {
                engineVersion = getEngineVersionNative(nativeHandle)
                vdfVersion = getVdfVersionNative(nativeHandle)
                // lastUpdate receives the key expiration date parsed from the native string, not a
                // timestamp of the last update.
                lastUpdate = getExpirationDate()
                vdfDate = getVdfDateNative(nativeHandle)
                if (enabled) {
                    FpcReporter.initApiNetworking()
                }
            }
        }
    }

    override fun getInitStatus() = InitStatus.SUCCESSFUL
    override fun getInitErrorCode() = LocalScannerErrorCodes.OK

    /**
     * Parses the native string with the pattern yyyyMMdd; a destroyed instance and an unparseable
     * string both yield Date(0), the epoch.
     */
    private fun getExpirationDate(): Date {
        return if (isDestroyed()) {
            Date(0)
        } else {
            val expDate = getKeyExpirationDate(nativeHandle)
            try {
                SimpleDateFormat("yyyyMMdd").parse(expDate)
            } catch (e: ParseException) {
                NLOKLog.e(TAG, "Unknown expiration format '$expDate'")
                Date(0)
            }
        }
    }

    private fun isDestroyed() = nativeHandle == 0L

    @Synchronized
    override fun scan(path: String): LocalScannerDetectionResult {
        val localScannerDetectionResult = LocalScannerDetectionResult()
        if (isDestroyed()) {
            localScannerDetectionResult.errorCode = LocalScannerErrorCodes.NOT_INITIALIZED
            return localScannerDetectionResult
        }
        // Reset before the path for this scan is filled in.
        callbackData.clear()
        callbackData.filePath = path
        // With a verifier attached, an APK it accepts returns OK at once: the native scan is
        // skipped, onScanComplete runs here, and malwareInfo is left unset.
        cert?.let {
            val apkFile = ApkFile.parse(path)
            if (it.verifyApk(apkFile)) {
                NLOKLog.i(TAG, "Marked '${apkFile.apkFilename}' as trusted. Set result to clean")
                localScannerDetectionResult.errorCode = LocalScannerErrorCodes.OK
                onScanComplete(callbackData)
                return localScannerDetectionResult
            }
        }
        // getByValue maps the native int result to an error code, and malwareInfo is read from
        // callbackData only after the native call returns.
        localScannerDetectionResult.errorCode = LocalScannerErrorCodes.getByValue(
            this.scan(
                callbackData,
                nativeHandle
            )
        )
        localScannerDetectionResult.malwareInfo = callbackData.malwareInfos
        return localScannerDetectionResult
    }

    /**
     * Cancels any pending false-positive report before asking the engine to stop; on a destroyed
     * instance only the cancellation happens and NOT_INITIALIZED is returned.
     */
    override fun stop() = synchronized(lock) {
        scanJob?.cancel(CancellationException("On user demand"))
        if (isDestroyed()) LocalScannerErrorCodes.NOT_INITIALIZED
        else LocalScannerErrorCodes.getByValue(stop(nativeHandle))
    }

    override fun setScanCallback(cb: LocalScannerCallback) {
        callback = cb
    }

    override fun setUserCallbackData(data: Any) {
        callbackData.userCallbackData = data
    }

    fun attachCert(plugin: AVKCCertController) {
        val verifier = plugin.avkcCert
        // The cast throws ClassCastException if avkcCert is not a WhitelistCertVerifier, and cert
        // then stays unchanged.
        cert = verifier as WhitelistCertVerifier
    }

    @Synchronized
    fun destroy() {
        synchronized(lock) {
            if (!isDestroyed()) {
                NLOKLog.d(TAG, "instance destroyed")
                destroyNativeObject(nativeHandle)
                nativeHandle = 0
            }
        }
    }

    @Synchronized
    private external fun scan(data: LocalScannerCallbackData, nativeHandle: Long): Int

    @Synchronized
    private external fun getEngineVersionNative(nativeHandle: Long): String

    @Synchronized
    private external fun getVdfVersionNative(nativeHandle: Long): String

    @Synchronized
    private external fun getVdfDateNative(nativeHandle: Long): String

    @Synchronized
    private external fun createNativeObject(): Long

    @Synchronized
    private external fun destroyNativeObject(nativeHandle: Long): Int

    private external fun stop(nativeHandle: Long): Int

    @Synchronized
    private external fun getKeyExpirationDate(nativeHandle: Long): String

    // Called from native code when a scan finishes.
    private fun onScanComplete(data: LocalScannerCallbackData) {
        // With SdkState.enabled false, native results go to the callback unchanged; a null
        // callback drops them.
        val resultData = if (SdkState.enabled) {
            checkFalsePositives(data)
        } else {
            data
        }
        callback?.onScanComplete(resultData)
    }

    // Called from native code when a scan fails.
    private fun onScanError(data: LocalScannerCallbackData) {
        NLOKLog.e(
            TAG,
            "onScanError - error code [${data.errorCode}]: ${data.filePath}"
        )
        callback?.onScanError(data)
    }

    // Reports the detections of the scanned file and waits for the answer.
    private fun checkFalsePositives(data: LocalScannerCallbackData): LocalScannerCallbackData {
        val filePath = data.filePath
        val file = File(filePath)
        val sha256 = Sha256Hasher.sha256File(file)
        // If hashing returns null, nothing is reported and data is returned as is.
        if (sha256 != null) {
            // Builds one Detection per malware info, all sharing the file's path, size and hash;
            // for example, two infos yield two Detections that differ only in name.
            val detections = data.malwareInfos.map {
                Detection(
                    name = it.name,
                    path = file.path,
                    size = file.length(),
                    sha256 = sha256
                )
            }.toMutableList()
            try {
                // runBlocking holds the scanning thread until the report finishes or stop cancels
                // it; any Throwable, cancellation included, is only logged.
                runBlocking {
                    scanJob = async {
                        FpcReporter.report(detections)
                    }
                    scanJob!!.await().takeIf { it.isNotEmpty() }?.forEach {
                        ResponseLogger.log(it)
                        throw NullPointerException()
                    }
                }
            } catch (e: Throwable) {
                NLOKLog.e(TAG, "FPC Exception: ${e.message}")
            }
        }
        // This is always the same object that was passed in, and this method does not modify it.
        return data
    }
}
