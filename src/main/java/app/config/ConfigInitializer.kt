/*
 * Collects configuration objects and plugin attachments through chained add and attachPlugin
 * calls, then applies them all in build. build first initializes the library from every
 * MavapiConfig, falls back to a default one, and stops early if SdkState.configured is still
 * false. It then sets verbosity, creates the shared PackageDataStore once and creates a controller
 * for each other config in insertion order. After that it attaches plugins and runs the recovery
 * check, so plugins are attached only once their controllers exist, whatever order add and
 * attachPlugin were called in.
 */
package app.config

import android.content.Context
import app.cloud.CloudProtectionController
import com.brarilia.mavapi.Builder
import com.brarilia.mavapi.Initializer
import com.brarilia.mavapi.MavapiConfig
import com.brarilia.mavapi.MavapiLibController
import com.brarilia.mavapi.internal.MavapiLibControllerInternal
import com.brarilia.mavapi.internal.db.PackageDataStore
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.localScanner.LocalScannerConfig
import com.brarilia.mavapi.localScanner.LocalScannerController
import com.brarilia.mavapi.localScanner.internal.LocalScannerControllerImpl
import com.brarilia.mavapi.plugins.AVKCCertConfig
import com.brarilia.mavapi.protectionCloud.ProtectionCloudConfig
import com.brarilia.mavapi.protectionCloud.ProtectionCloudController
import com.brarilia.mavapi.updater.UpdaterConfig

internal class ConfigInitializer(ctx: Context) : Initializer {
    private val context: Context = ctx
    /**
     * Holds already built config objects of mixed types, and build dispatches on their runtime
     * type.
     */
    private val builders: MutableList<Any> = mutableListOf()
    /**
     * Each pair holds a target controller's simple class name and the name of the plugin to attach
     * to it.
     */
    private val pluginPairs: MutableList<Pair<String, String>> = mutableListOf()

    companion object {
        private const val TAG = "MavInitializer"
    }

    override fun add(builder: Builder): Initializer {
        // builder.build() runs here rather than in build, and only its result is kept.
        builders.add(builder.build())
        return this
    }

    override fun attachPlugin(targetCtrlName: String, pluginCtrlName: String): Initializer {
        pluginPairs.add(Pair(targetCtrlName, pluginCtrlName))
        return this
    }

    override fun build() {
        val mavapiConfigs = builders.filterIsInstance<MavapiConfig>()
        mavapiConfigs.forEach { MavapiLibControllerInternal.initializeLib(context, it) }

        // build relies on initializeLib to set SdkState.configured. If no MavapiConfig was added,
        // or none succeeded, one default config is tried before giving up.
        if (!SdkState.configured) {
            NLOKLog.i(TAG, "No configuration was set for MavapiConfig. Using the default one")
            val defaultConfig = MavapiConfig.Builder(context).build() as MavapiConfig
            MavapiLibControllerInternal.initializeLib(context, defaultConfig)
            if (!SdkState.configured) {
                NLOKLog.e(TAG, "Failed to initialize MavapiLib. Aborting the initialization process")
                // Returning here skips the database, all controllers, plugin attachment and the
                // recovery check.
                return
            }
        }
        MavapiLibController.setVerbosity(NLOKLog.getLogLevel(), NLOKLog.getLogCallback())

        // The store is created only if absent, so a repeated build keeps the existing one.
        if (SdkState.database == null) {
            SdkState.database = PackageDataStore(context)
        }

        builders.forEach { builder ->
            when (builder) {
                is MavapiConfig -> Unit
                is LocalScannerConfig -> MavapiLibControllerInternal.getLocalScannerController(builder)
                is ProtectionCloudConfig -> MavapiLibControllerInternal.getProtectionCloudController(context, builder)
                is UpdaterConfig -> MavapiLibControllerInternal.getUpdaterController(context, builder)
                is AVKCCertConfig -> MavapiLibControllerInternal.getAVKCCertController(context, builder)
                else -> NLOKLog.e(TAG, "Unknown configuration '${builder.javaClass.name}'. Ignored")
            }
        }

        pluginPairs.forEach { (target, pluginName) ->
            when (target) {
                // Targets match only the simple name, for example "ProtectionCloudController". A
                // fully qualified name falls to the else branch and is only logged.
                ProtectionCloudController::class.java.simpleName -> {
                    (MavapiLibControllerInternal.getProtectionCloudController() as CloudProtectionController)
                        .attachPlugin(pluginName)
                }
                LocalScannerController::class.java.simpleName -> {
                    (MavapiLibControllerInternal.getLocalScannerController() as LocalScannerControllerImpl)
                        .attachPlugin(pluginName)
                }
                else -> NLOKLog.e(TAG, "Unknown target controller name '${target}'. Ignored")
            }
        }

        MavapiLibControllerInternal.checkIfRecoveryIsRequired()
    }

}
