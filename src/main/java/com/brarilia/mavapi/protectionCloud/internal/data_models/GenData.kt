/*
 * Nullable package fields that Gson writes under snake_case keys.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import com.google.gson.annotations.SerializedName

internal data class GenData(
    @SerializedName("dex_size")
    var dexSize: Long?,
    @SerializedName("parent_apk_sha256")
    var parentApkSha256: String?,
    @SerializedName("package_info")
    var packageInfo: PackageInfo?,
    @SerializedName("certificate_hash")
    var certificateHash: List<String>?
) {
    /**
     * Checks only for null, so an empty certificate list or a zero dex size still counts as
     * non-empty.
     */
    fun isEmpty() = dexSize == null && parentApkSha256 == null && packageInfo == null && certificateHash == null
}
