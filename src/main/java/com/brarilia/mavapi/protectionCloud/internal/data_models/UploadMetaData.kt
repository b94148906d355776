/*
 * Carries user_randid plus the OS type and its major, minor and build numbers.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

internal data class UploadMetaData(
    val user_randid: String,
    val os_type: Int,
    val os_vmajor: Int,
    val os_vminor: Int,
    val os_vbuild: Int
)
