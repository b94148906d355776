/*
 * Request body mapping sha256 keys to package entries, plus metadata and integer flags.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import com.google.gson.annotations.SerializedName

internal data class RequestBaseModel(
    @SerializedName("sha256") var sha256: Map<String, ApcPackageInfoModel>,
    @SerializedName("metadata") var metadata: Metadata,
    @SerializedName("flags") var flags: Int
) {
    /**
     * Fills metadata with a newly built Metadata().
     */
    constructor(sha256: Map<String, ApcPackageInfoModel>, flags: Int) : this(sha256, Metadata(), flags)
}
