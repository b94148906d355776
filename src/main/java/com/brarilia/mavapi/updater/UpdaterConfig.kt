package com.brarilia.mavapi.updater

import android.content.Context
import com.brarilia.mavapi.internal.log.NLOKLog

/**
 * Class construct to hold the download path, update servers and connection settings
 * of the [MavUpdater]
 *
 */
public class UpdaterConfig private constructor(
    public val downloadPath: String,
    public val updateServers: List<UpdateServer>,
    public val randomizeUpdateServerList: Boolean,
    public val connectTimeout: Long,
    public val readTimeout: Long,
    public val proxyHost: String?,
    public val proxyPort: Int,
) {
    /**
     * Builder class for creating an instance of [UpdaterConfig].
     *
     * @param ctx The application context for generic purpose.
     */
    public class Builder(ctx: Context) : com.brarilia.mavapi.Builder {
        // Parameters
        private var downloadPath: String
        private var updateServers: List<UpdateServer>
        private var randomizeUpdateServerList: Boolean
        private var connectTimeout: Long
        private var readTimeout: Long
        private var proxyHost: String? = null
        private var proxyPort = 0

        /**
         * Sets the connection timeout.
         *
         * @param connectTimeout   connect timeout in seconds.
         */
        public fun setConnectTimeout(connectTimeout: Long): Builder {
            // Upper boundary keeps the timeout, taken in milliseconds, within an Int.
            if (connectTimeout <= Integer.MAX_VALUE / 1000 && connectTimeout >= 0) {
                this.connectTimeout = connectTimeout
            } else {
                // Out-of-range values are logged and ignored, keeping the previous value (60 s by
                // default). Upper bound is 2147483 s.
                NLOKLog.e("MavUpdater", "Connection timeout '$connectTimeout' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]")
            }
            return this
        }

        /**
         * Sets the download path.
         *
         * @param path The path to be used by the updater for downloading files.
         */
        public fun setDownloadPath(path: String): Builder {
            // Stored as given, with no check on the path.
            downloadPath = path
            return this
        }

        /**
         * Sets the proxy settings.
         *
         * @param host proxy host
         * @param port proxy port
         */
        public fun setProxy(host: String, port: Int): Builder {
            // Port is not range-checked. Without this call, host stays null and port 0.
            proxyHost = host
            proxyPort = port
            return this
        }

        /**
         * By default the [MavUpdater] will randomize the server list, but sometimes it might be
         * needed to be forced this, in order to have deterministic updates.
         * In order to do that this parameter should be set to `false`
         */
        public fun setRandomizeUpdateServerList(randomizeUpdateServerList: Boolean): Builder {
            this.randomizeUpdateServerList = randomizeUpdateServerList
            return this
        }

        /**
         * Sets the read timeout.
         *
         * @param readTimeout   read timeout in seconds.
         */
        public fun setReadTimeout(readTimeout: Long): Builder {
            // Upper boundary keeps the timeout, taken in milliseconds, within an Int.
            if (readTimeout <= Integer.MAX_VALUE / 1000 && readTimeout >= 0) {
                this.readTimeout = readTimeout
            } else {
                // Out-of-range values are logged and ignored, keeping the previous value (300 s by
                // default).
                NLOKLog.e("MavUpdater", "Read timeout '$readTimeout' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]")
            }
            return this
        }

        /**
         * Sets the updater server URLs which the [MavUpdater] will choose
         * as the primary/backup update server.
         */
        public fun setUpdateServers(vararg servers: UpdateServer): Builder {
            // Replaces the whole list. Calling with no arguments leaves it empty, not the default.
            this.updateServers = listOf(*servers)
            return this
        }

        /**
         * Constructor for the [Builder].
         * The `updateServer`, `downloadPath` and `randomizeUpdateServerList` will be set to 
         * a default value: [DEFAULT_SERVER_ADDRESS], a path built from [INSTALL_DIR], `true` respectively.
         * Connect and read timeouts default to 60 and 300 seconds.
         */
        init {
            // For example, dataDir "/data/data/x" gives "/data/data/x/bin/antivirus/".
            downloadPath = String.format(INSTALL_DIR, ctx.applicationInfo.dataDir, LIBRARY_ANTIVIRUS_NAME)
            updateServers = DEFAULT_SERVER_ADDRESS
            randomizeUpdateServerList = true
            connectTimeout = 60L
            readTimeout = 300L
        }

        /**
         * Returns Any to match the Builder interface, so callers must cast to UpdaterConfig. Each
         * call builds from the current settings.
         */
        override fun build(): Any = UpdaterConfig(
            downloadPath,
            updateServers,
            randomizeUpdateServerList,
            connectTimeout,
            readTimeout,
            proxyHost,
            proxyPort
        )

    }

    /**
     * Wrapper class for UpdateServer containing the address and pins
     *
     * @param address SSL pinned server address or plain address.
     * @param pins ssl pins
     */
    public class UpdateServer {
        public val address: String
        /**
         * Starts empty. The address-only constructor leaves it with no pins.
         */
        public val sslPins: ArrayList<String> = arrayListOf()

        /**
         * Constructor for single parameter
         *
         * @param address SSL pinned server address or plain address.
         */
        public constructor(address: String) {
            this.address = address
        }

        /**
         * Constructor for setting parameters
         *
         * @param address SSL pinned server address or plain address.
         * @param pins ssl pins
         */
        public constructor(address: String, pins: List<String>) {
            this.address = address
            // Pins are checked in order. Duplicates are kept, and if every pin is rejected the
            // list stays empty.
            for (s in pins) {
                // This should follow this form, so validation is needed to not allow wrong pins.
                if (s.length != 51) {
                    // 51 is the 7-character "sha256/" prefix plus 44 Base64 characters, the padded
                    // length of a 32-byte hash.
                    NLOKLog.e("MavUpdater", "Pin $s with length ${s.length} less than 51 will not be used")
                } else if (s.startsWith("sha256/")) {
                    // Only pins passing both length and prefix checks are kept. Rejected ones are
                    // logged and dropped.
                    this.sslPins.add(s)
                } else {
                    NLOKLog.e("MavUpdater", "Each pin should follow this format: sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")
                    NLOKLog.e("MavUpdater", "$s will not be used")
                }
            }
        }
    }

    public companion object {
        /**
         * A single server with no pins.
         */
        public val DEFAULT_SERVER_ADDRESS: List<UpdateServer> =
            listOf(UpdateServer("https://oem.brarilia-update.com/update/"))

        /**
         * First %s is the app data directory, second the library name.
         */
        public const val INSTALL_DIR: String = "%s/bin/%s/"
        public const val LIBRARY_ANTIVIRUS_NAME: String = "antivirus"
    }
}
