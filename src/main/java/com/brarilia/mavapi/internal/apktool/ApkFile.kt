/*
 * Inspects an APK on disk through a native archive walker and gathers validity, zip alignment, dex
 * size, manifest data and signer certificate hashes into one mutable record. parse creates the
 * record and hands cApkParse a callback that receives each archive entry by name, length and
 * native handle. Entry bytes are read through UncompressedEntryStream, which pulls decompressed
 * chunks from the same native side. Certificate blocks and .SF files under META-INF are grouped by
 * base name, and signatures and validSignatures are derived from that grouping only after the walk
 * ends. toAntivirusPackageInfo maps the finished record, plus a fresh file hash and size, into a
 * package info row.
 */
package com.brarilia.mavapi.internal.apktool

import androidx.annotation.Keep
import app.fileutil.Sha256Hasher
import com.brarilia.mavapi.internal.db.AntivirusPackageInfo
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.protectionCloud.DetectionStatus
import java.io.File
import java.io.InputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory

@Keep
data class ApkFile(
        var error: Boolean = false,
        var validApk: Boolean = false,
        var apkFilename: String = "",
        var validZipAligned: Boolean = false,
        var signatures: List<String> = emptyList(),
        var validSignatures: Boolean = false,
        var dexSize: Long = 0L,
        var androidManifest: AndroidManifestInfo = AndroidManifestInfo(),
        var deviceAdminFile: Boolean = false
) {
    companion object {
        /**
         * This is 4 * 1024^3 = 4294967296 bytes; a file of this size or larger is rejected before
         * any native call.
         */
        private const val MAX_APK_SIZE = 4L * 1024L * 1024L * 1024L

        const val TAG = "MavPckParser"

        /**
         * An Error thrown during parsing is caught, logged and sets error. Both early returns give
         * back the record with every flag still false.
         */
        fun parse(apkFile: String): ApkFile {
            val pkgFile = ApkFile(apkFilename = apkFile)
            // Both flags are set from inside the callback, and the APK counts as valid only if a
            // manifest and at least one .dex entry were seen.
            var isApkValid = false
            var hasDexFile = false

            // Keyed by entry path without its extension: META-INF/CERT.RSA and META-INF/CERT.SF
            // both map to META-INF/CERT and share one status.
            val certificatesSfFile = hashMapOf<String, ApkCertificatesStatus>()

            try {


                if (File(apkFile).exists().not()) {
                    NLOKLog.e(TAG, "Ignoring '$apkFile', file does not exists")
                    return pkgFile
                }

                if (File(apkFile).length() >= MAX_APK_SIZE) {
                    NLOKLog.e(TAG, "Ignoring '$apkFile', APK size bigger than 4GB")
                    return pkgFile
                }

                // The callbacks run while cApkParse walks the archive, and their captured locals
                // are read only after it returns. The returned Boolean is stored as error.
                val cResult = cApkParse(apkFile, object : ApkParseCallback {
                    @Suppress("KotlinConstantConditions")
                    override fun archiveEntry(entryFilename: String, entryLength: Long, entryHandler: Long) {

                        if (entryFilename == "AndroidManifest.xml") {
                            isApkValid = true
                            try {
                                // If manifest parsing fails, the failure is logged and the APK is
                                // still counted as having a manifest.
                                pkgFile.androidManifest = AndroidManifestParser.parse(UncompressedEntryStream(entryHandler, entryLength))
                            } catch (e: Exception) {
                                NLOKLog.w(TAG, "Failed to extract some information from $apkFile -> $entryFilename . Exception ${e.javaClass.simpleName}: ${e.message}")
                            }

                        } else if (entryFilename.endsWith(".dex")) {
                            hasDexFile = true
                            // Lengths of all .dex entries are summed, so 3 MB classes.dex plus 1
                            // MB classes2.dex gives 4 MB.
                            pkgFile.dexSize += entryLength
                        } else if (entryFilename.startsWith("META-INF/") &&
                                   (entryFilename.endsWith(".RSA") || entryFilename.endsWith(".DSA") || entryFilename.endsWith(".EC"))) {
                            try {
                                // Each certificate in the block is hashed from its encoded form. A
                                // chain of three certificates adds three hashes under the shared
                                // base name.
                                CertificateFactory.getInstance("X.509")
                                        .generateCertificates(UncompressedEntryStream(entryHandler, entryLength))
                                        .forEach {
                                            certificatesSfFile.getOrPut(
                                                    entryFilename.substringBeforeLast(".")
                                            ) { ApkCertificatesStatus() }.also { st ->
                                                st.chainCertificateHashList.add(Sha256Hasher.instance.sha256(it.encoded))
                                            }
                                        }
                            } catch (e: CertificateException) {
                                // entries that cannot be read as certificates are skipped
                            } catch (e: Exception) {
                                NLOKLog.e(TAG, "Failed to extract certificate list from $apkFile -> $entryFilename. Exception ${e.javaClass.simpleName}: ${e.message}")
                            } catch (e: Error) {
                                NLOKLog.e(TAG, "Failed to extract certificate list. Internal error: ${e.message}")
                            }
                        } else if (entryFilename == "res/xml/device_admin.xml") {
                            pkgFile.deviceAdminFile = true
                        } else if (
                                entryFilename.startsWith("META-INF/") &&
                                entryFilename.endsWith(".SF")
                        ) {
                            // Entry order does not matter, because getOrPut creates the status for
                            // whichever of the .SF file or the block comes first.
                            certificatesSfFile.getOrPut(
                                    entryFilename.substringBeforeLast(".")
                            ) { ApkCertificatesStatus() }.also { st ->
                                st.sfFileFound = true
                            }
                        }
                    }

                    override fun isZipAligned(value: Boolean) {
                        pkgFile.validZipAligned = value
                    }
                })

                pkgFile.error = cResult
                pkgFile.validApk = isApkValid && hasDexFile

                // Only hashes from groups that have a .SF file are kept. toSet removes duplicates,
                // so the same signer found in two groups yields one hash.
                pkgFile.signatures = certificatesSfFile.filterValues { it.sfFileFound }
                        .values.map { it.chainCertificateHashList }
                        .flatten()
                        .toSet()
                        .toList()

                // True only when at least one group exists and every group has both a .SF file and
                // a hash. A lone .SF file or an unreadable block makes it false.
                pkgFile.validSignatures = if (certificatesSfFile.isEmpty()) false else {
                    if (certificatesSfFile.all { it.value.sfFileFound && it.value.chainCertificateHashList.isNotEmpty() }) {
                        pkgFile.signatures.isNotEmpty()
                    } else {
                        false
                    }
                }

            } catch (e: Error) {
                NLOKLog.e(TAG, "Internal error: ${e.message}")
                pkgFile.error = true
            }

            return pkgFile
        }


        private external fun cApkParse(filepath: String, callback: ApkParseCallback): Boolean
        private external fun cUncompressEntryStream(handler: Long): ByteArray
        private external fun cUncompressEntryStreamReset(handler: Long)

        /**
         * Per base name, this holds the hashes of the certificates in the block and whether a
         * matching .SF file exists.
         */
        private data class ApkCertificatesStatus(
                val chainCertificateHashList: ArrayList<String> = arrayListOf(),
                var sfFileFound: Boolean = false
        )

        /**
         * remaining starts as the entry length and is reduced by the size of each chunk once that
         * chunk is fully read.
         */
        private class UncompressedEntryStream(private val entryHandle: Long, private var remaining: Long) : InputStream() {

            private var buffer = ByteArray(0)
            private var readOffset = 0

            init {
                // Resets the native decompression for this handle so each new stream starts at the
                // beginning of the entry.
                cUncompressEntryStreamReset(entryHandle)
            }

            // The result is bytes left in the entry. With length 100, a first chunk of 40 and 10
            // bytes read, it is 100 - 10 = 90; after the next refill it is 60 - 0 = 60.
            @Synchronized
            override fun available(): Int {
                // bytes of the entry not yet returned
                return (remaining.toInt() - readOffset)
            }

            override fun mark(readlimit: Int) {
                TODO("Mark function required")
            }

            override fun markSupported() = false

            override fun read(): Int {

                // When the chunk is used up, its size is taken off remaining before the next chunk
                // is fetched.
                if (readOffset == buffer.size) {
                    remaining -= buffer.size

                    buffer = cUncompressEntryStream(entryHandle)
                    readOffset = 0
                }

                // An empty chunk from native code marks the end of the entry.
                if (buffer.isEmpty()) return -1

                val data = buffer[readOffset++].toInt()

                // Masks the signed byte to 0..255, so a byte of -1 becomes 255 and is not confused
                // with end of stream.
                return data and 0xFF
            }

            override fun reset() {
                TODO("Reset function required")
            }

            // Skips byte by byte through read, stopping at n or at end of stream, and returns the
            // number actually skipped.
            override fun skip(n: Long): Long {

                if (n < 0)
                    return 0L

                var skipped = 0L

                while (skipped != n && read() != -1) {
                    ++skipped
                }

                return skipped
            }
        }
    }


    /**
     * Returns null if the file hash cannot be computed. Otherwise the row is marked not installed,
     * with unknown detection status and signatures joined by comma.
     */
    fun toAntivirusPackageInfo(): AntivirusPackageInfo? {
        val file = File(apkFilename)
        // File.length() gives 0 for a missing file.
        val size: Long = file.length()
        val sha256 = Sha256Hasher.instance.sha256File(file) ?: return null


        val packageInfo = AntivirusPackageInfo(
                androidManifest.packageName ?: "",
                androidManifest.versionName,
                androidManifest.versionCode,
                null,
                0L,
                0L,
                androidManifest.launchActivity ?: androidManifest.homeMainActivity,
                androidManifest.launchActivity,
                null,
                null,
                null,
                androidManifest.minSdk,
                androidManifest.targetSdk,
                sha256,
                dexSize,
                size,
                null,
                null,
                DetectionStatus.UNKNOWN.id,
                0L,
                signatures.joinToString(),
                androidManifest.hasRandomString.activityName,
                androidManifest.hasRandomString.applicationName,
                androidManifest.hasRandomString.actionName,
                androidManifest.hasRandomString.serviceName,
                androidManifest.usesPermissions.bindDeviceAdmin,
                "",
                validZipAligned,
                validSignatures,
                "UNKNOWN",
                ""
        )

        packageInfo.apply {
            isInstalled = false
            packagePath = file.absolutePath
        }

        return packageInfo
    }
}
