package app.whitelist

import com.brarilia.mavapi.internal.apktool.ApkFile
import com.brarilia.mavapi.internal.db.AntivirusPackageInfo
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.plugins.AVKCCert
import com.brarilia.mavapi.plugins.AVKCCertConfig
import app.config.SdkState
import java.io.File

class WhitelistCertVerifier(config: AVKCCertConfig) : AVKCCert {

    companion object {
        private const val LOG_TAG = "MavAVKCCert"
        private const val DATABASE_FILE = "avkccert.db"
        private const val SEPARATOR = ","
    }

    private val whitelist = WhitelistStore()

    init {
        val path = File(config.whitelistPath, DATABASE_FILE).absolutePath
        if (tryLoadWhiteList(path)) {
            NLOKLog.i(LOG_TAG, "Whitelist loaded successfully from ${File(config.whitelistPath, DATABASE_FILE).absolutePath}")
        } else {
            NLOKLog.e(LOG_TAG, "Failed to load whitelist from ${File(config.whitelistPath, DATABASE_FILE).absolutePath}.")
        }
    }

    fun verifyApk(apkFile: ApkFile): Boolean {
        if (!whitelist.hasTrustedCerts()) {
            return false
        }
        if (!apkFile.validApk || !apkFile.validZipAligned || !apkFile.validSignatures) {
            return false
        }

        if (apkFile.signatures.isEmpty()) {
            return false
        }

        for (signature in apkFile.signatures) {
            if (!whitelist.isTrusted(signature)) {
                return false
            }
        }
        return true
    }

    override fun tryLoadWhiteList(path: String): Boolean {
        return whitelist.loadWhitelist(path)
    }

    fun verifyPackage(info: AntivirusPackageInfo?): Boolean {
        if (!whitelist.hasTrustedCerts()) {
            return false
        }

        if (info == null) {
            return false
        }

        // We are only interested in packages that passed the zip alignment and signature validation.
        if (!info.validZipAligned || !info.validSignatures) {
            return false
        }

        // Packages we have already checked against the currently loaded certificates (indicated
        // by an avkccert version that is the same as our current state) can be skipped.
        if (info.avkccert_version != SdkState.instance.avkccertVersion) {
            // Our state has changed, so check the current package and store the certificate version.
            info.avkccert_version = SdkState.instance.avkccertVersion

            val packageSignatures = info.signatures
            val signatures = packageSignatures?.split(SEPARATOR)?.filter { it.isNotEmpty() }.orEmpty()

            // Check if any of the present signatures is untrusted.
            for (signature in signatures) {
                if (!whitelist.isTrusted(signature)) {
                    info.result = "SHADY"
                    SdkState.instance.database?.savePackageInfos(listOf(info))
                    return false
                }
            }

            // A package with no signatures is not trusted, as in verifyApk.
            info.result = if (signatures.isEmpty()) "SHADY" else "TRUSTED"
            SdkState.instance.database?.savePackageInfos(listOf(info))
        }

        return info.result == "TRUSTED"
    }

    fun reset(force: Boolean) {
        NLOKLog.i(LOG_TAG, "Resetting configuration")
        whitelist.clear()
    }

}
