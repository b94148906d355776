/*
 * Wraps a protection-cloud error code and message; OK is rejected when assertions are enabled.
 */
package app.cloud

import com.brarilia.mavapi.protectionCloud.ProtectionCloudErrorCodes

class CloudException(val code: ProtectionCloudErrorCodes, message: String?) : Exception(message) {
    init {
        assert(code != ProtectionCloudErrorCodes.OK)
    }
}
