/*
 * Exception that carries a LocalScannerErrorCodes value along with a message and an optional
 * cause. Both constructors assign errorCode, so it is always set.
 */
package app.config

import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes

class LocalScannerException : Exception {
    constructor(errorCode: LocalScannerErrorCodes, message: String?, cause: Throwable?) :
        super(message, cause) {
        this.errorCode = errorCode
    }

    constructor(errorCode: LocalScannerErrorCodes, message: String?) : super(message) {
        this.errorCode = errorCode
    }

    val errorCode: LocalScannerErrorCodes
}
