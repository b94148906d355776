/*
 * Holds the server's Gson-mapped answer for one package, read by the JSON keys in @SerializedName.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import com.google.gson.annotations.SerializedName

internal class PackageResponseInfo(
    @SerializedName("known") var known: Boolean,
    @SerializedName("det_name") var detName: String,
    @SerializedName("ttl") var ttl: Long,
    @SerializedName("cat") var cat: Int,
    @SerializedName("classification_type") var classification_type: String,
    @SerializedName("status") var status: String,
    @SerializedName("upload_to") var uploadUrl: String = ""
) {
    /**
     * Labels upload_to as uploadLink in the output, not by its property name uploadUrl.
     */
    override fun toString(): String {
        return "PackageResponseInfo(known=$known, detName='$detName', ttl=$ttl, cat=$cat, classification_type='$classification_type', status='$status', uploadLink='$uploadUrl')"
    }
}
