package com.brarilia.mavapi

import android.content.Context

/**
 * Contains specific [MavapiLibController] configuration.
 */
class MavapiConfig private constructor(val assetsPath: String) {
    companion object {
        const val LIBRARY_ANTIVIRUS_NAME = "antivirus"
    }

    class Builder : com.brarilia.mavapi.Builder {
        private var assetsPath: String

        constructor(appContext: Context) {
            // This is the default under the app's data directory, set when the Builder is created,
            // so a later setAssetsPath replaces it.
            assetsPath = appContext.applicationInfo.dataDir + "/bin/antivirus/"
        }

        /**
         * The result is typed Any, so callers must cast it to MavapiConfig.
         */
        override fun build(): Any = MavapiConfig(assetsPath)

        /**
         * Default assets path: 'applicationInfo.dataDir + "/bin/antivirus/"'
         *
         * @throws [NullPointerException] if path is null
         * @param path path to public assets of SDK
         */
        fun setAssetsPath(path: String): Builder {
            this.assetsPath = path
            return this
        }
    }
}
