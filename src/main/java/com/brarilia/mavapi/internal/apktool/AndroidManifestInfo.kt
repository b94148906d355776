/*
 * Holds values read from an Android manifest: numbers stay -1 and strings null until set, and both
 * nested objects start at their defaults.
 */
package com.brarilia.mavapi.internal.apktool

data class AndroidManifestInfo(
    var packageName: String? = null,
    var versionCode: Int = -1,
    var versionName: String? = null,
    var minSdk: Int = -1,
    var targetSdk: Int = -1,
    var homeMainActivity: String? = null,
    var launchActivity: String? = null,
    var usesPermissions: AndroidManifestUsesPermissions = AndroidManifestUsesPermissions(),
    var hasRandomString: AndroidManifestHasRandomStrings = AndroidManifestHasRandomStrings()
)
