package app.logging

import com.brarilia.mavapi.internal.log.NLOKLog

/**
 * Logs what a server answered.
 */
object ResponseLogger {
    private const val TAG = "MavResponse"

    fun log(response: Any?) {
        NLOKLog.d(TAG, "Response: $response")
    }
}
