/*
 * Keeps one cached instance each of the local scanner, protection cloud, certificate and updater
 * controllers for the whole process, and swaps a cached one for a fresh one whenever a new config
 * is passed. initializeLib fills the shared SdkState: it loads the asset config, binds shared
 * preferences, extracts the bundled assets and loads the native library, and only then marks the
 * SDK configured. checkIfRecoveryIsRequired does nothing until that flag is set. updateLocalCache
 * keeps the package database in step with install and removal broadcasts. reset tears the
 * controllers and SdkState back down for tests.
 */
package com.brarilia.mavapi.internal

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import app.cloud.CloudProtectionController
import app.config.SdkState
import app.fileutil.AssetExtractor
import app.whitelist.AVKCCertControllerImpl
import com.brarilia.mavapi.InitStatus
import com.brarilia.mavapi.MavapiConfig
import com.brarilia.mavapi.MavapiLibController
import com.brarilia.mavapi.internal.apktool.ApkFile
import com.brarilia.mavapi.internal.db.AntivirusPackageInfo
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.localScanner.LocalScannerConfig
import com.brarilia.mavapi.localScanner.LocalScannerController
import com.brarilia.mavapi.localScanner.internal.LocalScannerControllerImpl
import com.brarilia.mavapi.plugins.AVKCCertConfig
import com.brarilia.mavapi.plugins.AVKCCertController
import com.brarilia.mavapi.protectionCloud.ProtectionCloudConfig
import com.brarilia.mavapi.protectionCloud.ProtectionCloudController
import com.brarilia.mavapi.updater.UpdaterConfig
import com.brarilia.mavapi.updater.UpdaterController
import java.io.File
import java.io.IOException
import java.util.LinkedList
import org.jetbrains.annotations.TestOnly
import updater.ModuleUpdater
import updater.Updater

object MavapiLibControllerInternal {
    private const val TAG = "MavLibController"

    /**
     * Each of these is null until its getter first runs, and again after reset.
     */
    private var localScannerController: LocalScannerController? = null
    private var protectionCloudController: ProtectionCloudController? = null
    private var avkccertController: AVKCCertController? = null
    private var updaterController: UpdaterController? = null

    internal fun getAVKCCertController(
        context: Context? = null,
        config: AVKCCertConfig? = null
    ): AVKCCertController {
        // A non-null config resets the cached controller and drops it, so a new one is built with
        // that config. A null config returns the cached instance, or builds one with a null config
        // if none exists. For example, config A builds X, a later call without a config returns X,
        // and config B resets X and returns a new Y.
        if (avkccertController != null && config != null) {
            (avkccertController as AVKCCertControllerImpl).reset()
            avkccertController = null
        }
        if (avkccertController == null) {
            avkccertController = AVKCCertControllerImpl(context, config)
        }
        return avkccertController!!
    }

    fun getLocalScannerController(config: LocalScannerConfig? = null): LocalScannerController {

        // This follows the same replace-on-new-config rule as getAVKCCertController, but it calls
        // resetConfiguration before dropping the old instance.
        if (localScannerController != null && config != null) {
            (localScannerController as LocalScannerControllerImpl).resetConfiguration()
            localScannerController = null
        }
        if (localScannerController == null) {
            localScannerController = (LocalScannerControllerImpl(config))
        }
        return localScannerController!!
    }

    fun getProtectionCloudController(
        context: Context? = null,
        config: ProtectionCloudConfig? = null
    ): ProtectionCloudController {
        // The same replace-on-new-config rule applies here, with reset called on the old cloud
        // controller.
        if (protectionCloudController != null && config != null) {
            (protectionCloudController as CloudProtectionController).reset()
            protectionCloudController = null
        }
        if (protectionCloudController == null) {
            protectionCloudController = CloudProtectionController(context, config)
        }
        return protectionCloudController!!
    }

    fun getUpdaterController(
        context: Context? = null,
        config: UpdaterConfig? = null
    ): UpdaterController {
        // The same replace-on-new-config rule applies here, with reset called on the old updater.
        if (updaterController != null && config != null) {
            (updaterController as ModuleUpdater).reset()
            updaterController = null
        }
        if (null == updaterController) {
            updaterController = ModuleUpdater(context, config)
        }

        return updaterController!!
    }

    internal fun checkIfRecoveryIsRequired() {
        val sdkState = SdkState.instance
        if (!sdkState.configured) {
            return
        }
        // Only the scanner and certificate update modules are passed, and either entry is null if
        // that controller has not been created yet.
        val modules =
            LinkedList(listOf(localScannerController?.updateModule, avkccertController?.updateModule))
        // preferences!! relies on initializeLib, which binds preferences before it sets
        // configured.
        Updater.RollbackRecovery.recover(sdkState.preferences!!, modules)
    }

    /**
     * Initialize SDK.
     * @param[ctx] Context
     * @param[config] Main config
     * @see [MavapiConfig]
     */
    internal fun initializeLib(ctx: Context, config: MavapiConfig) {

        val sdkState = SdkState.instance
        // A second call after success is ignored and keeps the first config. After a failed
        // attempt configured is still false, so a new call tries again.
        if (sdkState.configured) {
            NLOKLog.w(
                TAG, "MavapiLibController already initialized. New configuration is ignore."
            )
            return
        }
        val prefs = ctx.getSharedPreferences("mavapi_prefs", Context.MODE_PRIVATE)
        // The internal config and preferences are bound before extraction, because the extractor
        // is handed sdkState.preferences.
        sdkState.internalConfig = InternalConfig.loadFromAssets(ctx)
        sdkState.bindPreferences(prefs)

        try {
            val assetsDir = File(config.assetsPath).absolutePath
            // This copies the "antivirus" asset folder into the directory given by
            // config.assetsPath.
            AssetExtractor.extractAssets(
                ctx.assets, "antivirus", assetsDir, sdkState.preferences!!
            )
            System.loadLibrary("antivirus")
        } catch (e: IOException) {
            NLOKLog.w(TAG, "Failed to extract assets files: " + e.message)
            // On either failure configured stays false and config is not stored, so the
            // preferences binding remains but the SDK counts as uninitialized.
            return
        } catch (e: UnsatisfiedLinkError) {
            NLOKLog.e(TAG, "Unable to load native av lib: " + e.message)
            return
        }

        // This is reached only when both extraction and the native library load succeeded.
        sdkState.configured = true
        sdkState.config = config
    }


    /**
     * Reset all controllers, remove assets files, clear database and preferences.
     */
    @TestOnly
    internal fun reset(force: Boolean = false) {
        (updaterController as? ModuleUpdater)?.reset(force)
        // Each controller is reset with the same force flag and then nulled, so the next getter
        // call builds a fresh instance.
        updaterController = null

        (localScannerController as? LocalScannerControllerImpl)?.resetConfiguration(force)
        localScannerController = null

        (protectionCloudController as? CloudProtectionController)?.reset(force)
        protectionCloudController = null

        (avkccertController as? AVKCCertControllerImpl)?.reset(force)
        avkccertController = null

        val sdkState = SdkState.instance
        sdkState.database?.clearDatabase(force)
        sdkState.database = null
        // commit writes the cleared preferences synchronously before the assets are removed.
        sdkState.preferences?.edit()?.clear()?.commit()
        // This deletes the extracted assets directory recorded in the stored config, and is
        // skipped when no config was ever stored.
        sdkState.config?.let { File(it.assetsPath).deleteRecursively() }
        sdkState.configured = false
    }



    fun updateLocalCache(context: Context, packageName: String, action: String) {
        // Only a FAILED status stops processing; any other status continues.
        if (MavapiLibController.protectionCloudController.getInitializationStatus() == InitStatus.FAILED) {
            NLOKLog.e(TAG, "ProtectionCloud is not initialized")
            return
        }
        NLOKLog.d(TAG, "Received action '" + action + "' for package '" + packageName + "'")
        // For an install, the package's signing data and APK contents are gathered and a row is
        // saved.
        if (action == Intent.ACTION_PACKAGE_ADDED) {
            val pm = context.packageManager
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            try {
                // On Android P (API 28) and later, signing certificates are requested; older
                // releases use the legacy signatures flag.
                val packageInfo = pm.getPackageInfo(
                    packageName,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
                )
                val applicationInfo = packageInfo.applicationInfo
                if (applicationInfo == null) {
                    NLOKLog.w(TAG, "Application info is null for package '" + packageName + "'")
                    return
                }
                // The APK is parsed from publicSourceDir, the path readable by other apps.
                val apkInfo = ApkFile.parse(applicationInfo.publicSourceDir)
                if (apkInfo.error) {
                    NLOKLog.e(
                        TAG,
                        "Failed to extract information for '" + packageName + "' from APK file '" + apkInfo.apkFilename + "'"
                    )
                    return
                }
                // create may return null, in which case nothing is stored for this package.
                val info = AntivirusPackageInfo.create(dpm, pm, packageInfo, apkInfo)
                if (info != null) {
                    val sdkState = SdkState.instance
                    sdkState.database!!.savePackageInfo(info)
                }
            } catch (e: Exception) {
                // Any exception, including a null database hit by !!, is logged and swallowed so
                // the caller never sees it.
                NLOKLog.e(TAG, "Unexpected error: $e")
            }
        } else if (action == Intent.ACTION_PACKAGE_REMOVED) {
            try {
                val sdkState = SdkState.instance
                // For a removal, the package's row is deleted by name, and no package lookup is
                // needed.
                sdkState.database!!.deletePackageInfo(packageName)
            } catch (e: Exception) {
                NLOKLog.e(TAG, "Unexpected error: $e")
            }
        } else {
            // Other broadcast actions are logged and ignored.
            NLOKLog.w(TAG, "Unknown action: '$action'")
        }
    }
}
