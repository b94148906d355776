/*
 * Gathers three optional string settings under the JSON keys apc_url, country_code and reserved.
 * Each default is evaluated again whenever the argument is omitted, so an instance reflects
 * SdkState as it was when that instance was built.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import app.config.SdkState
import com.google.gson.annotations.SerializedName

/**
 * Defaults are taken from the current protection cloud configuration; empty values become null.
 */
internal data class ConfigInfo(@SerializedName("apc_url")
                      var apcUrl: String? = SdkState.instance.protectionCloudConfig?.apcUrl?.url?.takeIf { it.isNotEmpty() },

                      @SerializedName("country_code")
                      var countryCode: String? = SdkState.instance.protectionCloudConfig?.apcUrl?.countryCode?.takeIf { it.isNotEmpty() },

                      @SerializedName("reserved")
                      var user_reserved: String? = SdkState.instance.protectionCloudConfig?.reserved?.takeIf { it.isNotEmpty() }) {
    // True only when none of the three fields holds a non-empty string, which also covers empty
    // strings passed in explicitly.
    fun isEmpty(): Boolean {
        return apcUrl.isNullOrEmpty() && countryCode.isNullOrEmpty() && user_reserved.isNullOrEmpty()
    }
}
