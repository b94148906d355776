package com.brarilia.mavapi.protectionCloud

import android.content.Context
import com.brarilia.mavapi.internal.log.NLOKLog
import java.util.Locale

/**
 * Class ProtectionCloudConfig contains all the configurations needed by the Protection Cloud Engine
 * to start a detection request. For more details see the [Builder] class.
 */
class ProtectionCloudConfig private constructor(
    val apiKey: String,
    val proxy: Proxy?,
    val apcUrl: APCUrl?,
    val reserved: String?,
    val connectTimeout: Long,
    val readTimeout: Long,
    val syncCacheThreads: Int,
    val isUploadEnabled: Boolean
) {

    class Proxy(
        val url: String,
        val port: Int
    )

    class APCUrl(
        val url: String,
        countryCode: String
    ) {
        /**
         * Lowercasing with Locale.ROOT keeps the result the same under every device locale, so the
         * lowercase country match in setApcUrl holds everywhere.
         */
        val countryCode = countryCode.toLowerCase(Locale.ROOT)
    }

    /**
     * Inner Builder class used to construct the ProtectionCloudConfig object
     */
    class Builder(ctx: Context) : com.brarilia.mavapi.Builder {

        private var proxy: Proxy? = null
        private var apcUrl: APCUrl? = null
        private var reserved: String? = null
        private var uploadEnabled = false
        private var apiKey: String = ""

        /**
         * Timeouts are held in seconds.
         */
        private var connectTimeout: Long = 3L

        private var readTimeout: Long = 30L

        private var syncCacheThreads = 1

        /**
         * Sets the url of the cloud service.
         * Default is null. The url is ignored if its country code is not a valid ISO country.
         *
         * @param apcUrl is an APCUrl object containing the server url and country code
         */
        fun setApcUrl(apcUrl: APCUrl): Builder {
            // The code must match an ISO 3166 two-letter code, case aside. An unknown code is
            // logged and ignored, and any earlier valid apcUrl is kept.
            val countries = Locale.getISOCountries()
            for (country in countries) {
                if(country.lowercase() == apcUrl.countryCode){
                    this.apcUrl = apcUrl
                    return this
                }
            }

            NLOKLog.e("MavProtectionCloud", "Country code '${apcUrl.countryCode}' is not a valid one")

            return this
        }

        /**
         * Sets the apiKey to authenticate with the cloud service.
         * Default value is empty.
         *
         * @param apiKey is a string containing the apiKey
         */
        fun setApiKey(apiKey: String): Builder {
            this.apiKey = apiKey
            return this
        }

        /**
         * Sets timeout of connection.
         * Default value is 3 seconds.
         *
         * @param seconds is a positive number containing the timeout in seconds
         */
        fun setConnectTimeout(seconds: Long): Builder {
            // The upper bound keeps seconds * 1000 within Int range: 2147483 s gives 2147483000
            // ms. Zero is accepted. An out-of-range value is logged and the previous timeout is
            // kept.
            if (seconds > Int.MAX_VALUE / 1000 || seconds < 0) {
                NLOKLog.e("MavProtectionCloud", "Connection timeout '$seconds' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]")
                return this
            }

            connectTimeout = seconds

            return this
        }

        /**
         * Sets the proxy used to connect with the cloud service.
         * Default is null.
         *
         * @param proxy is a ProtectionCloudConfig.Proxy object
         */
        fun setProxy(proxy: ProtectionCloudConfig.Proxy?): Builder {
            this.proxy = proxy
            return this
        }

        /**
         * Sets timeout of reading stream.
         * Default value is 30 seconds.
         *
         * @param seconds is a positive number containing the timeout in seconds
         */
        fun setReadTimeout(seconds: Long): Builder {
            // This uses the same bounds as the connect timeout: 0..2147483 seconds, and
            // out-of-range values leave the previous value in place.
            if (seconds > Int.MAX_VALUE / 1000 || seconds < 0) {
                NLOKLog.e("MavProtectionCloud", "Read timeout '$seconds' is outside boundaries [0..(Integer.MAX_VALUE / 1000)]")
                return this
            }

            readTimeout = seconds

            return this
        }

        /**
         * A reserved value, cut to at most 64 characters
         *
         *  @param reserved is a string containing the reserved value
         */
        fun setReserved(reserved: String): Builder {
            // Longer input keeps only its first 64 characters, so 100 characters become 64.
            // Shorter input, including empty, is kept whole.
            this.reserved = reserved.substring(0, Math.min(reserved.length, 64))
            return this
        }

        fun setSyncCacheThreads(threads: Int): Builder {
            // Zero or negative counts become 1, so at least one sync thread is always configured.
            syncCacheThreads = threads.coerceAtLeast(1)

            return this
        }

        /**
         * Sets the upload setting to use by the cloud service.
         * Default value is false.
         *
         * @param uploadEnabled is a bool containing the info about upload
         */
        fun setUpload(uploadEnabled: Boolean): Builder {
            this.uploadEnabled = uploadEnabled
            return this
        }

        /**
         * Method to create a new ProtectionCloudConfig object using the configurations
         * set in the Builder class.
         */
        override fun build(): ProtectionCloudConfig =
            ProtectionCloudConfig(
                apiKey,
                proxy,
                apcUrl,
                reserved,
                connectTimeout,
                readTimeout,
                syncCacheThreads,
                uploadEnabled
            )
    }
}
