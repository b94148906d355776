package com.brarilia.mavapi.protectionCloud

/**
 * Data object ProtectionCloudDetection models the object containing the data of
 * a detection. It contains the package name that is targeted by the detection,
 * the detection status and name, its source and the upload location (if any) for the APK.
 */
data class ProtectionCloudDetection(
    val pkgName: String,
    var errorStatus: ProtectionCloudErrorCodes = ProtectionCloudErrorCodes.OK,
    val detectionStatus: DetectionStatus = DetectionStatus.UNKNOWN,
    val detectionName: String? = null,
    val sourceDetection: SourceDetection = SourceDetection.UNKNOWN,
    val uploadLink: String? = null
) {
    /**
     * errorStatus is left out here, so detections that differ only in errorStatus print alike. The
     * generated equals still compares errorStatus.
     */
    override fun toString(): String =
        "(pkg=$pkgName, status=$detectionStatus, name=$detectionName, source=$sourceDetection, uploadTo=$uploadLink)"
}
