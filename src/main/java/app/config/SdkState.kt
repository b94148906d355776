/*
 * Singleton object holding process-wide mutable state for the library: configs, the configured and
 * enabled flags, the package data store, version strings, saved preferences and a random id.
 * ConfigInitializer checks configured and fills database during build. bindPreferences stores the
 * preferences and fixes randId on the first call that finds it empty.
 */
package app.config

import android.content.SharedPreferences
import android.os.Build
import app.constants.DefaultValues
import app.fileutil.Sha256Hasher
import com.brarilia.mavapi.MavapiConfig
import com.brarilia.mavapi.internal.InternalConfig
import com.brarilia.mavapi.internal.db.PackageDataStore
import com.brarilia.mavapi.localScanner.LocalScannerController
import com.brarilia.mavapi.protectionCloud.ProtectionCloudConfig
import com.brarilia.mavapi.updater.UpdaterConfig
import java.util.Date
import java.util.Locale
import java.util.UUID

// Central settings for the MAVAPI library
object SdkState {
    @JvmField val instance: SdkState = this
    var config: MavapiConfig? = null           // Main config
    var configured: Boolean = false              // Initialization done?

    var enabled: Boolean = false

    internal var database: PackageDataStore? = null
    var protectionCloudConfig: ProtectionCloudConfig? = null // Cloud config

    var updaterConfig: UpdaterConfig? = null     // Updater config

    var preferences: SharedPreferences? = null   // Saved preferences
        private set

    val version: String = String.format(
        Locale.US,
        "%s.%d",
        "3.6.1",
        DefaultValues.buildNumber
    )

    var internalConfig: InternalConfig = InternalConfig()
    var appName: String = ""
    var engineVersion: String = ""
    var vdfVersion: String = ""
    var vdfDate: String = ""
    var lastUpdate: Date = Date(0)
    var randId: String = ""
        private set
    var avkccertVersion: String = ""
    val entries: ArrayList<LocalScannerController> = ArrayList()

    // Major part of Build.VERSION.RELEASE, with or without a dot; 0 if it can't be parsed
    private fun parseMajorVersion(): Int {
        return try {
            val release = Build.VERSION.RELEASE
            if (release.contains(".")) {
                release.split(".")[0].toInt()
            } else {
                release.toInt()
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Takes the second part of a dotted release, so "8.1.0" gives 1. An undotted release like "13"
     * gives 0, and so does any part that fails to parse.
     */
    private fun parseMinorVersion(): Int {
        return try {
            val release = Build.VERSION.RELEASE
            if (release.contains(".")) {
                release.split(".")[1].toInt()
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }

    private fun returnZero(): Int = 0

    /**
     * These function references re-parse Build.VERSION.RELEASE on each call. zeroSupplier always
     * yields 0.
     */
    val majorVersionSupplier: () -> Int = ::parseMajorVersion
    val minorVersionSupplier: () -> Int = ::parseMinorVersion
    val zeroSupplier: () -> Int = ::returnZero

    fun bindPreferences(sharedPreferences: SharedPreferences) {
        preferences = sharedPreferences
        if (randId.length == 0 && preferences != null) {
            // Runs only while randId is empty, so the id stays fixed after the first bind. The
            // order of precedence is rand_id from internalConfig, then the stored preference, then
            // a SHA-256 of a fresh random UUID. Whichever value wins is written back to
            // preferences.
            randId = internalConfig.rand_id
                ?: (preferences!!.getString("rand_id", null)
                    ?: Sha256Hasher.sha256Text(UUID.randomUUID().toString()))
            preferences!!.edit()?.putString("rand_id", randId)?.apply()
        }
    }
}
