/*
 * Describes one installed Android package as a Room row, holding its identity, install times,
 * launcher details, file hashes, manifest name heuristics and cloud detection fields. The
 * companion factory builds a row from PackageManager and DevicePolicyManager queries plus a parsed
 * ApkFile, hashing the APK, the installer's APK and each signing certificate. isSameVersionWith
 * lets a caller decide whether a stored row still matches fresh PackageInfo. The
 * toProtectionCloudDetection overloads turn the stored category and detection name into a cloud
 * result.
 */
package com.brarilia.mavapi.internal.db

import android.app.admin.DevicePolicyManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.fileutil.Sha256Hasher
import com.brarilia.mavapi.internal.apktool.ApkFile
import com.brarilia.mavapi.protectionCloud.DetectionStatus
import com.brarilia.mavapi.protectionCloud.ProtectionCloudDetection
import com.brarilia.mavapi.protectionCloud.ProtectionCloudErrorCodes
import com.brarilia.mavapi.protectionCloud.SourceDetection
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * packageName is the primary key, so there is one row per package. launcherIconPresent,
 * deviceAdmin and systemApp hold 1 or 0 rather than booleans, and signatures holds comma-joined
 * certificate hashes.
 */
@Entity
@Keep
data class AntivirusPackageInfo(
        @ColumnInfo @PrimaryKey var packageName: String,
        @ColumnInfo var versionName: String?,
        @ColumnInfo var versionCode: Int,
        @ColumnInfo var packageInstaller: String?,
        @ColumnInfo var installDate: Long,
        @ColumnInfo var lastUpdateDate: Long,
        @ColumnInfo var homeActivity: String?,
        @ColumnInfo var launcherActivity: String?,
        @ColumnInfo var launcherIconPresent: Int?,
        @ColumnInfo var deviceAdmin: Int?,
        @ColumnInfo var systemApp: Int?,
        @ColumnInfo var sdkMinVersion: Int,
        @ColumnInfo var sdkTargetVersion: Int,
        @ColumnInfo var sha256: String,
        @ColumnInfo var dexSize: Long,
        @ColumnInfo var size: Long,
        @ColumnInfo var parent_apk_sha256: String?,
        @ColumnInfo var apcDetection: String?,
        @ColumnInfo var apcCategory: Int,
        @ColumnInfo var apcTTL: Long,
        @ColumnInfo var signatures: String?,
        @ColumnInfo var randomActivityName: Boolean,
        @ColumnInfo var randomApplicationName: Boolean,
        @ColumnInfo var randomActionName: Boolean,
        @ColumnInfo var randomServiceName: Boolean,
        @ColumnInfo var maskedDeviceAdmin: Boolean,
        @ColumnInfo var status: String,
        @ColumnInfo var validZipAligned: Boolean,
        @ColumnInfo var validSignatures: Boolean,
        @ColumnInfo var result: String,
        @ColumnInfo var avkccert_version: String
) {
    /**
     * create sets this to true. The toProtectionCloudDetection overloads read it to choose between
     * packagePath and packageName.
     */
    var isInstalled = false

    /** Path for uninstalled packages  */
    @Ignore
    var packagePath: String? = null

    /**
     * Only versionCode, lastUpdateTime and firstInstallTime are compared; versionName and hashes
     * are not. A null info returns false, so a package with no current info counts as changed.
     */
    fun isSameVersionWith(info: PackageInfo?): Boolean {
        if (info == null) return false

        return (info.versionCode == this.versionCode
                && info.lastUpdateTime == this.lastUpdateDate
                && info.firstInstallTime == this.installDate)
    }


    /**
     * The path is used as the identifier only for an uninstalled package that has a path;
     * otherwise packageName is used. The error code is always OK, and apcCategory is mapped back
     * through DetectionStatus.valueOf, so a fresh row gives UNKNOWN.
     */
    fun toProtectionCloudDetection(source: SourceDetection): ProtectionCloudDetection {
        val packageIdentifier = if (!isInstalled && packagePath != null) packagePath!! else packageName

        return ProtectionCloudDetection(
                packageIdentifier,
                ProtectionCloudErrorCodes.OK,
                DetectionStatus.valueOf(apcCategory),
                apcDetection,
                source
        )
    }

    /**
     * Same identifier and category mapping as the other overload, but the caller supplies the
     * error code.
     */
    fun toProtectionCloudDetection(
            errorCode: ProtectionCloudErrorCodes,
            source: SourceDetection
    ): ProtectionCloudDetection {
        val packageIdentifier = if (!isInstalled && packagePath != null) packagePath!! else packageName

        return ProtectionCloudDetection(
                packageIdentifier,
                errorCode,
                DetectionStatus.valueOf(apcCategory),
                apcDetection,
                source
        )
    }

    @Suppress("UNUSED")
    companion object PackageInfoFactory {

        /**
         * JvmStatic exposes this to Java as a static method on AntivirusPackageInfo; it only
         * delegates to create.
         */
        @JvmStatic
        fun fromPackageInfo(
            dpm: DevicePolicyManager,
            packageManager: PackageManager,
            pkgInfo: PackageInfo,
            apkFile: ApkFile
        ): AntivirusPackageInfo? {
            return create(dpm, packageManager, pkgInfo, apkFile)
        }

        /**
         * Returns null only when the APK cannot be hashed. pkgInfo.applicationInfo must be
         * non-null, because the !! below throws otherwise.
         */
        fun create(
            dpm: DevicePolicyManager,
            packageManager: PackageManager,
            pkgInfo: PackageInfo,
            apkFile: ApkFile
        ): AntivirusPackageInfo? {
            val applicationInfo = pkgInfo.applicationInfo
            val launchIntent = packageManager.getLaunchIntentForPackage(pkgInfo.packageName)
            val launchActivity = launchIntent?.component?.className

            var signaturesHash: List<String> = emptyList()

            // activeAdmins can be null when no admin is active, and that case is treated as not a
            // device admin.
            val isDeviceAdmin = dpm.activeAdmins?.any {
                it.packageName == pkgInfo.packageName
            } ?: false

            // Decided by path prefix alone: "/system/app/X/X.apk" gives true, and
            // "/data/app/X/base.apk" gives false.
            fun isSystemApp(appInfo: ApplicationInfo): Boolean {
                val sourceDir = appInfo.publicSourceDir
                return sourceDir.startsWith("/system")
            }

            val sourcePath = applicationInfo!!.publicSourceDir
            val sourceFile = File(sourcePath)
            val fileSize = sourceFile.length()
            // A failed hash abandons the whole row instead of storing a partial one.
            val apkSha256 = Sha256Hasher.instance.sha256File(sourceFile)
                                            ?: return null
            val manifestMainActivity = apkFile.androidManifest.homeMainActivity
            // The launch activity parsed from the manifest is preferred, and the launch intent's
            // class name is only a fallback.
            val manifestLauncherActivity = if (apkFile.androidManifest.launchActivity != null) apkFile.androidManifest.launchActivity else launchActivity
            var installerSha256: String?

            var installerPkg: String? = ""
            // installerSha256 ends up null when there is no installer name, when the installer has
            // no applicationInfo, or when any lookup throws, for example if the installer package
            // is no longer present.
            try {
                installerPkg = packageManager.getInstallerPackageName(pkgInfo.packageName)

                installerSha256 = if (!installerPkg.isNullOrEmpty()) {
                    val installerPackageInfo = packageManager.getPackageInfo(installerPkg, 0)
                    if (installerPackageInfo.applicationInfo != null) {
                        val installerSourcePath = installerPackageInfo.applicationInfo!!.publicSourceDir
                        Sha256Hasher.instance.sha256File(File(installerSourcePath))
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (ignored: Exception) {
                installerSha256 = null
            }

            // From API 28 the current signers come from signingInfo; older versions use the
            // deprecated signatures field. A null from either leaves signaturesHash empty.
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pkgInfo.signingInfo?.apkContentsSigners
            } else {
                // noinspection deprecation
                pkgInfo.signatures
            }


            // Each certificate's bytes are hashed separately, giving one hash per signer in signer
            // order.
            signatures?.let { signature ->
                signaturesHash = signature.map {
                    Sha256Hasher.instance.sha256(it.toByteArray())
                }.toList()
            }

            val packageInfo = AntivirusPackageInfo(
                packageName = pkgInfo.packageName,
                versionName = pkgInfo.versionName,
                versionCode = pkgInfo.versionCode,
                installDate = pkgInfo.firstInstallTime,
                lastUpdateDate = pkgInfo.lastUpdateTime,
                homeActivity = manifestLauncherActivity ?: manifestMainActivity,
                launcherActivity = manifestLauncherActivity ?: launchActivity,
                deviceAdmin = if (isDeviceAdmin) 1 else 0,
                systemApp = if (isSystemApp(applicationInfo)) 1 else 0,
                sdkMinVersion = applicationInfo.minSdkVersion,
                sdkTargetVersion = applicationInfo.targetSdkVersion,
                sha256 = apkSha256,
                parent_apk_sha256 = installerSha256,
                packageInstaller = installerPkg,
                size = fileSize,
                launcherIconPresent = if (manifestLauncherActivity != null) 1 else 0,
                signatures = signaturesHash.joinToString(),
                dexSize = apkFile.dexSize,
                apcDetection = null,
                apcCategory = DetectionStatus.UNKNOWN.id,
                apcTTL = 0L,
                randomActivityName = apkFile.androidManifest.hasRandomString.activityName,
                randomApplicationName = apkFile.androidManifest.hasRandomString.applicationName,
                randomActionName = apkFile.androidManifest.hasRandomString.actionName,
                randomServiceName = apkFile.androidManifest.hasRandomString.serviceName,
                maskedDeviceAdmin = apkFile.androidManifest.usesPermissions.bindDeviceAdmin,
                status = "",
                validZipAligned = apkFile.validZipAligned,
                validSignatures = signaturesMatch(signaturesHash, apkFile.signatures) && apkFile.validSignatures,
                result = "UNKNOWN",
                avkccert_version = ""
            )

            // The APK path is stored even for an installed package, but isInstalled set to true
            // makes the detection conversions use packageName.
            packageInfo.packagePath = applicationInfo.publicSourceDir
            packageInfo.isInstalled = true

            return packageInfo
        }

        /**
         * The comparison ignores order. Lists of different sizes fail at once; otherwise both are
         * sorted and compared pair by pair, so [b, a] against [a, b] gives true.
         */
        private fun signaturesMatch(first: List<String>, second: List<String>): Boolean {
            if (first.size != second.size) return false
            val combined = first.sorted().zip(second.sorted())
            // The zipped list is empty only when both inputs are empty, and two empty lists count
            // as matching.
            return when (combined.isNullOrEmpty()) {
                true -> true
                else -> combined.all { (itFirst, itSecond) ->
                    itFirst.equals(itSecond)
                }
            }
        }
    }
}
