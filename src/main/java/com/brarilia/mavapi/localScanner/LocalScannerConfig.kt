package com.brarilia.mavapi.localScanner

import android.content.Context

/**
 * Contains the local scanner configuration: where the definitions (VDF) and the licence key files
 * are. Both paths end in "/", since the updater appends file names to them.
 */
class LocalScannerConfig private constructor(
    val vdfPath: String,
    val keyPath: String
) {
    /**
     * Builder for [LocalScannerConfig]. Both paths default to "<dataDir>/bin/antivirus/", the
     * folder the SDK extracts its assets to by default.
     */
    class Builder(ctx: Context) : com.brarilia.mavapi.Builder {
        private var vdfPath = String.format(INSTALL_DIR, ctx.applicationInfo.dataDir, LIBRARY_ANTIVIRUS_NAME)
        private var keyPath = vdfPath

        /**
         * @param path folder holding the definition files
         */
        fun setVdfPath(path: String): Builder {
            vdfPath = withSlash(path)
            return this
        }

        /**
         * @param path folder holding the licence key files (*.key)
         */
        fun setKeyPath(path: String): Builder {
            keyPath = withSlash(path)
            return this
        }

        override fun build(): LocalScannerConfig = LocalScannerConfig(vdfPath, keyPath)

        private fun withSlash(path: String) = if (path.endsWith("/")) path else "$path/"
    }

    companion object {
        const val LIBRARY_ANTIVIRUS_NAME = "antivirus"
        const val INSTALL_DIR = "%s/bin/%s/"
    }
}
