/*
 * Request body pairing install and environment metadata with the detections being sent.
 */
package app.fpc

data class FpcRequestData(
    val metadata: Metadata,
    val detections: List<Detection>
)
