/*
 * Permission flags from a manifest; bindDeviceAdmin is false until set.
 */
package com.brarilia.mavapi.internal.apktool

data class AndroidManifestUsesPermissions(
    var bindDeviceAdmin: Boolean = false
)
