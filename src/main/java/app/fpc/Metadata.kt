/*
 * Describes the reporting install and its environment. Most defaults are read from SdkState or the
 * platform each time an instance is built, so they reflect the state at that moment.
 */
package app.fpc

import android.os.Build
import app.config.SdkState

/**
 * os_version joins the major and minor suppliers with a dot, so 12 and 0 give 12.0; os_arch takes
 * the first supported ABI.
 */
data class Metadata(
    val install_id: String = SdkState.instance.randId,
    val product_type: String = "free",
    val os_name: String = "android",
    val os_version: String = SdkState.instance.majorVersionSupplier.invoke().toString() + "." + SdkState.instance.minorVersionSupplier.invoke().toString(),
    val os_arch: String = Build.SUPPORTED_ABIS[0],
    val library_version: String? = null,
    val product_version: String = SdkState.instance.version,
    val integrator_version: String? = null,
    val vdf_version: String = SdkState.instance.vdfVersion,
    val engine_version: String = SdkState.instance.engineVersion,
    val rdf_version: String? = null,
    val install_date: Long? = null,
    val install_type: String? = null
)
