/*
 * Gson maps a response body here: a "sha256" map of PackageResponseInfo entries and an integer
 * "flags" field.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import com.google.gson.annotations.SerializedName

internal data class ResponseBaseModel(
    @SerializedName("sha256") var sha256: Map<String, PackageResponseInfo>,
    @SerializedName("flags") var flags: Int,
)
