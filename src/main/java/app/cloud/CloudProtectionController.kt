/*
 * Builds the protection-cloud backend once, at construction, and exposes it through the
 * ProtectionCloudController interface. A context, a config and a non-empty API key yield a working
 * ProtectionCloudImpl and SUCCESSFUL status. If any of these is missing, the backend is a
 * NoOpProtectionCloud reporting NOT_INITIALIZED, and the status is FAILED. Plugins are attached
 * afterwards by name. Reset only lowers the status and clears state inside the implementation,
 * while the same backend object stays in place.
 */
package app.cloud

import android.content.Context
import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.MavapiLibController
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.plugins.AVKCCertController
import com.brarilia.mavapi.protectionCloud.ProtectionCloud
import com.brarilia.mavapi.protectionCloud.ProtectionCloudConfig
import com.brarilia.mavapi.protectionCloud.ProtectionCloudController
import com.brarilia.mavapi.protectionCloud.ProtectionCloudErrorCodes

class CloudProtectionController(context: Context?, config: ProtectionCloudConfig?) :
    ProtectionCloudController {
    /**
     * Mutable so reset can lower it to FAILED; nothing here sets it back to SUCCESSFUL after
     * construction.
     */
    private var initStatus: InitStatus
    override val protectionCloud: ProtectionCloud

    companion object {
        const val TAG = "MavProtectionCloudCtr"
    }

    init {
        if (context != null && config != null) {
            if (config.apiKey.isEmpty()) {
                NLOKLog.e(TAG, "No API key set")
                initStatus = InitStatus.FAILED
                protectionCloud = NoOpProtectionCloud(ProtectionCloudErrorCodes.NOT_INITIALIZED)
            } else {
                initStatus = InitStatus.SUCCESSFUL
                protectionCloud = ProtectionCloudImpl(context, config)
            }
        } else {
            NLOKLog.w(TAG, "No configuration given")
            initStatus = InitStatus.FAILED
            protectionCloud = NoOpProtectionCloud(ProtectionCloudErrorCodes.NOT_INITIALIZED)
        }
    }

    override fun getInitializationStatus(): InitStatus {
        return initStatus
    }

    /**
     * Matches on the simple class name, so only "AVKCCertController" is accepted. The certificate
     * controller is passed on only when it initialized successfully and the backend is a
     * ProtectionCloudImpl; otherwise nothing is attached.
     */
    fun attachPlugin(pluginCtrlName: String) {
        val classSimpleName = AVKCCertController::class.java.simpleName
        if (pluginCtrlName == classSimpleName) {
            val controller = MavapiLibController.getAvkccertController()
            if (controller.getInitializationStatus() == InitStatus.SUCCESSFUL) {
                val protCloud = protectionCloud as? ProtectionCloudImpl
                protCloud?.setAvkcCert(controller)
            } else {
                NLOKLog.e(
                    TAG,
                    controller.javaClass.simpleName + " not initialized successfully"
                )
            }
        } else {
            NLOKLog.e(TAG, "Unknown or unsupported plugin '$pluginCtrlName'")
        }
    }

    fun reset(keepSdkState: Boolean = false) {
        NLOKLog.i(TAG, "Resetting configuration")
        initStatus = InitStatus.FAILED
        (protectionCloud as? ProtectionCloudImpl)?.resetState(keepSdkState)
    }
}
