/*
 * Pairs a digest with its result info; only this module can construct it.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

data class CloudResults
internal constructor(
    var digest: String,
    var info: CloudResultInfo
)
