/*
 * Turns a stored AntivirusPackageInfo record into the JSON model that Gson writes under the keys
 * size and gen_data. fromPackageInfo copies the record's fields into a GenData holding a nested
 * PackageInfo, then wraps that with the record's total size.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

import com.brarilia.mavapi.internal.db.AntivirusPackageInfo
import com.google.gson.annotations.SerializedName

internal data class ApcPackageInfoModel(
    @SerializedName("size")
    var size: Long,
    @SerializedName("gen_data")
    var genData: GenData
) {
    companion object {
        /**
         * Maps true to 1 and false to null, so with Gson's default settings a false flag is left
         * out of the JSON rather than sent as 0.
         */
        private fun getIntValue(value: Boolean)= if (value) 1 else null

        fun fromPackageInfo(pkgInfo: AntivirusPackageInfo): ApcPackageInfoModel {

            // versionCode is widened to Long, and signatures is split on commas into certificate
            // hashes: "a,b" becomes ["a","b"], and a null record value stays null.
            val generateData = GenData(
                pkgInfo.dexSize,
                pkgInfo.parent_apk_sha256,
                PackageInfo(
                    pkgInfo.packageName,
                    pkgInfo.versionName,
                    pkgInfo.versionCode.toLong(),
                    pkgInfo.packageInstaller,
                    pkgInfo.homeActivity,
                    pkgInfo.launcherActivity,
                    pkgInfo.launcherIconPresent,
                    pkgInfo.deviceAdmin,
                    pkgInfo.systemApp,
                    pkgInfo.sdkMinVersion,
                    pkgInfo.sdkTargetVersion,
                    getIntValue(pkgInfo.randomActivityName),
                    getIntValue(pkgInfo.randomApplicationName),
                    getIntValue(pkgInfo.randomActionName),
                    getIntValue(pkgInfo.randomServiceName),
                    getIntValue(pkgInfo.maskedDeviceAdmin)
                ),
                pkgInfo.signatures?.split(",")
            )

            return ApcPackageInfoModel(pkgInfo.size, generateData)
        }
    }
}
