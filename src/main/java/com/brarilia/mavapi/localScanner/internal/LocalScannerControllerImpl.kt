package com.brarilia.mavapi.localScanner.internal

import app.config.LocalScannerException
import app.config.SdkState
import app.logging.ErrorScanner
import app.logging.VdfModule
import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.MavapiLibController
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.localScanner.LocalScanner
import com.brarilia.mavapi.localScanner.LocalScannerConfig
import com.brarilia.mavapi.localScanner.LocalScannerController
import com.brarilia.mavapi.localScanner.LocalScannerErrorCodes
import com.brarilia.mavapi.plugins.AVKCCertController
import com.brarilia.mavapi.updater.module.Module
import java.util.Date

/**
 * Creates and tracks the scanner instances. The native engine reads [config] (the VDF folder)
 * when it creates an instance.
 */
class LocalScannerControllerImpl(val config: LocalScannerConfig?) : LocalScannerController {

    companion object {
        private const val TAG = "MavLocalScannerCtr"
    }

    private val instances = ArrayList<LocalScannerImpl>()
    private val vdfModule = VdfModule(config)
    private var certController: AVKCCertController? = null
    private var initStatus = if (config != null) InitStatus.SUCCESSFUL else InitStatus.FAILED

    init {
        if (config == null) {
            NLOKLog.w(TAG, "No configuration given")
        }
    }

    override fun getInitializationStatus(): InitStatus = initStatus

    override fun getUpdateModule(): Module = vdfModule

    /**
     * Never throws: a scanner that cannot start is returned as an [ErrorScanner] holding the reason.
     */
    override fun createInstance(): LocalScanner {
        if (initStatus != InitStatus.SUCCESSFUL || !SdkState.configured) {
            return ErrorScanner(LocalScannerErrorCodes.NOT_INITIALIZED)
        }
        return try {
            val scanner = LocalScannerImpl()
            certController?.let { scanner.attachCert(it) }
            synchronized(instances) { instances.add(scanner) }
            scanner
        } catch (e: LocalScannerException) {
            NLOKLog.e(TAG, "Unable to create scanner: ${e.errorCode} ${e.message}")
            ErrorScanner(e.errorCode)
        }
    }

    override fun stopAll() {
        synchronized(instances) { instances.toList() }.forEach { it.stop() }
    }

    override fun removeInstance(instance: LocalScanner) {
        if (instance is LocalScannerImpl) {
            instance.destroy()
            synchronized(instances) { instances.remove(instance) }
        }
    }

    override fun clearInstances() {
        synchronized(instances) {
            instances.forEach { it.destroy() }
            instances.clear()
        }
    }

    override fun getInstancesCount(): Int = synchronized(instances) { instances.size }

    /**
     * A loaded JNI library stays loaded as long as its class loader lives, so this only frees the
     * instances and reports that the library itself stays.
     */
    override fun unloadLibrary(): Boolean {
        clearInstances()
        return false
    }

    override fun getEngineVersion(): String = LocalScannerController.DefaultImpls.getEngineVersion(this)

    override fun getVdfVersion(): String = LocalScannerController.DefaultImpls.getVdfVersion(this)

    override fun getVdfSignatureDate(): String = LocalScannerController.DefaultImpls.getVdfSignatureDate(this)

    override fun getKeyExpirationDate(): Date = LocalScannerController.DefaultImpls.getKeyExpirationDate(this)

    /**
     * Attaches a plugin by its controller name; only the certificate whitelist is known. Instances
     * created from then on skip whitelisted APKs.
     */
    fun attachPlugin(pluginName: String) {
        if (pluginName != AVKCCertController::class.java.simpleName) {
            NLOKLog.e(TAG, "Unknown or unsupported plugin '$pluginName'")
            return
        }
        val controller = MavapiLibController.getAvkccertController()
        if (controller.initializationStatus == InitStatus.SUCCESSFUL) {
            certController = controller
        } else {
            NLOKLog.e(TAG, controller.javaClass.simpleName + " not initialized successfully")
        }
    }

    fun resetConfiguration(force: Boolean = false) {
        NLOKLog.i(TAG, "Resetting configuration")
        initStatus = InitStatus.FAILED
        clearInstances()
        certController = null
    }
}
