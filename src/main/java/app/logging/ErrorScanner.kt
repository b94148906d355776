/*
 * Implements LocalScanner for a scanner whose initialisation failed: init status is always FAILED,
 * the init code, stop and every scan report the error given at construction, and both callback
 * setters do nothing.
 */
package app.logging

import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.localScanner.LocalScanner
import com.brarilia.mavapi.localScanner.LocalScannerCallback
import com.brarilia.mavapi.localScanner.LocalScannerDetectionResult
import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes

class ErrorScanner(private val error: LocalScannerErrorCodes) : LocalScanner {

    override fun getInitErrorCode(): LocalScannerErrorCodes {
        return error
    }

    override fun getInitStatus(): InitStatus {
        return InitStatus.FAILED
    }

    /**
     * Each call builds a new result with errorCode set to the stored error; the path is never
     * read.
     */
    override fun scan(path: String): LocalScannerDetectionResult {
        return LocalScannerDetectionResult().apply {
            errorCode = error
        }
    }

    override fun stop(): LocalScannerErrorCodes {
        return error
    }

    override fun setScanCallback(cb: LocalScannerCallback) {}

    override fun setUserCallbackData(data: Any) {}
}
