package com.brarilia.mavapi

import android.content.Context
import app.config.ConfigInitializer
import app.config.SdkState
import com.brarilia.mavapi.internal.MavapiLibControllerInternal
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.localScanner.LocalScannerController
import com.brarilia.mavapi.plugins.AVKCCertController
import com.brarilia.mavapi.protectionCloud.ProtectionCloudController
import com.brarilia.mavapi.updater.UpdaterController

/**
 * This object provides access to all [MavapiLibController] API. It's a central part of an SDK.
 */
object MavapiLibController {
    /**
     * Each call forwards to MavapiLibControllerInternal, and this object holds no controller
     * instance itself.
     */
    fun getAvkccertController(): AVKCCertController = MavapiLibControllerInternal.getAVKCCertController()

    val localScannerController: LocalScannerController
        get() = MavapiLibControllerInternal.getLocalScannerController()

    /**
     * Returns the version number of the product
     */
    val productVersion: String
        get() = SdkState.version

    /**
     * Returns protection cloud controller
     */
    val protectionCloudController: ProtectionCloudController
        get() = MavapiLibControllerInternal.getProtectionCloudController()

    /**
     * Returns updater controller
     */
    val updaterController: UpdaterController
        get() = MavapiLibControllerInternal.getUpdaterController()

    /**
     * Creates an [Initializer] for the given context.
     *
     * @param ctx application context
     */
    fun initialize(ctx: Context): Initializer = ConfigInitializer(ctx)

    /**
     * Set log level and optionally assigned callback.
     * @param callback callback receiving logs with parameters: (logLevel: Int, tag: String, message: String)
     * @param logLevel log level
     */
    fun setVerbosity(logLevel: Int, callback: ((Int, String, String) -> Unit)? = null) {
        // Level and callback are replaced together. Calling without a callback clears any
        // previously set one, because it defaults to null.
        NLOKLog.logLevel = logLevel
        NLOKLog.logCallback = callback
    }

    fun updateLocalCache(context: Context, packageName: String, action: String) {
        // The arguments are forwarded unchanged, with no validation here.
        MavapiLibControllerInternal.updateLocalCache(context, packageName, action)
    }
}
