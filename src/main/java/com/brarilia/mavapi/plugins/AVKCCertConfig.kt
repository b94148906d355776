package com.brarilia.mavapi.plugins

import android.content.Context

/**
 * Class AVKCCertConfig contains all the client-specific configurations needed by the
 * Antivirus Plugin whitelist feature.
 * For more details see the [Builder] class.
 */
class AVKCCertConfig private constructor(
    val whitelistPath: String
) {
    /**
     * Inner Builder class used to construct the AVKCCertConfig object
     */
    class Builder(
        ctx: Context
    ) : com.brarilia.mavapi.Builder {

        /**
         * The default is "<dataDir>/bin/antivirus/", built from the app data directory, and it
         * keeps its trailing slash.
         */
        private var whitelistPath = String.format(
            INSTALL_DIR,
            ctx.applicationInfo.dataDir,
            LIBRARY_ANTIVIRUS_NAME
        )

        /**
         * Path to the application whitelist directory
         * @param path The path to the application whitelist
         * @return The builder object
         */
        fun setWhitelistDirPath(path: String): Builder {
            // The path is stored as given, with no check or added trailing slash.
            whitelistPath = path
            return this
        }

        override fun build(): AVKCCertConfig =
            AVKCCertConfig(
                whitelistPath
            )
    }

    companion object {
        const val LIBRARY_ANTIVIRUS_NAME = "antivirus"
        const val INSTALL_DIR = "%s/bin/%s/"
    }
}
