@file:JvmName("ProtectionCloudDetectionKt")

package com.brarilia.mavapi.protectionCloud

/**
 * Executes the given callback when the Result is a Failure Result
 *
 * @param callback The callback to execute
 * @return The current instance of ProtectionCloudResult
 */
fun ProtectionCloudResult.doIfFailure(callback: (code: ProtectionCloudErrorCodes) -> Unit): ProtectionCloudResult {
    // The callback runs synchronously, and only for Failure. The receiver is returned unchanged,
    // so this can be chained with doIfSuccess, and exactly one of the two fires.
    if (this is ProtectionCloudResult.Failure) {
        callback.invoke(this.errorCode)
    }
    return this
}

/**
 * Executes the given callback when the Result is a Detections Result
 *
 * @param callback The callback to execute
 * @return The current instance of ProtectionCloudResult
 */
fun ProtectionCloudResult.doIfSuccess(callback: (detections: List<ProtectionCloudDetection>) -> Unit): ProtectionCloudResult {
    // This runs only for Detections, and it also runs when the list is empty.
    if (this is ProtectionCloudResult.Detections) {
        callback.invoke(this.detections)
    }
    return this
}
