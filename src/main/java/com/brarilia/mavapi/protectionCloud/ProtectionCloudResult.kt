package com.brarilia.mavapi.protectionCloud

/**
 * Result of a Protection Cloud query: either the list of detections
 * or the error code of the failed query.
 */
sealed class ProtectionCloudResult {
    /**
     * Holds the list of [ProtectionCloudDetection]s if the query was successful
     *
     * @property detections The List of Detections
     */
    data class Detections(val detections: List<ProtectionCloudDetection>) : ProtectionCloudResult()

    /**
     * Holds the [ProtectionCloudErrorCodes] if the query was unsuccessful
     *
     * @property errorCode The ErrorCode which caused query to fail
     */
    data class Failure(val errorCode: ProtectionCloudErrorCodes) : ProtectionCloudResult()
}
