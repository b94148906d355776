/*
 * Mutable holder for one cloud verdict; only category, TTL and status are non-nullable.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

data class CloudResultInfo
constructor(
    var apcDetection: String?,
    var apcCategory: Int,
    var apcTTL: Long,
    var status: String,
    var uploadURL: String?,
    var known: Boolean?,
    var classificationType: String?
)
