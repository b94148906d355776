/*
 * Describes the running SDK for serialization, with defaults read from SdkState.instance each time
 * an instance is constructed.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import app.config.SdkState
import com.google.gson.annotations.SerializedName

/**
 * Empty engine_version, vdf_version and avkccert_version values become null, so a default Gson
 * instance leaves them out instead of sending empty strings; type defaults to "mavapi".
 */
class SdkInfo (
    @SerializedName("product_version") var productVersion: String = SdkState.instance.version,
    @SerializedName("engine_version") var engineVersion: String? = SdkState.instance.engineVersion.takeIf { it.isNotEmpty() },
    @SerializedName("vdf_version") var vdfVersion: String? = SdkState.instance.vdfVersion.takeIf { it.isNotEmpty() },
    @SerializedName("avkccert_version") var avkccertVersion: String? = SdkState.instance.avkccertVersion.takeIf { it.isNotEmpty() },
    @SerializedName("type") var type: String = "mavapi"
)
