/*
 * Builds a Retrofit client that fetches raw update content by absolute URL. createApi reads
 * SdkState to compose an ASCII-only User-Agent and pins certificates for each configured update
 * server's host. It also sets timeouts, an optional HTTP proxy and a single-connection pool. Its
 * interceptors tag socket traffic, set the User-Agent and handle gzip. SdkState.updaterConfig must
 * be set before createApi runs, since its timeouts are read with non-null assertions.
 */
package app.updater

import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import app.config.SdkState
import java.net.InetSocketAddress
import java.net.Proxy
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import updater.GzipDecodingInterceptor

interface UpdateApi {

    companion object {
        fun createApi(baseAddress: String): UpdateApi {
            // Passing a null cache disables OkHttp's HTTP caching.
            val cache: Cache? = null

            val settings = SdkState
            var builder = StringBuilder()

            val locale = Locale.US
            val format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)

            // The timestamp is taken once here, so every request from this client carries the
            // creation time, not the request time.
            val timestamp = format.format(Date())
            builder.append(String.format(locale, "@AUVI@1.0;MAVAPI-MAVUpdate/%s (%s; MAVAPI; ; AVE %s; VDF %s; %s %d (%s %s %s) %s; ; ; ; ; ; ; )",
                    settings.version, settings.appName, settings.engineVersion, settings.vdfVersion, "Android API ", Build.VERSION.SDK_INT, Build.MANUFACTURER,
                    Build.MODEL, Build.FINGERPRINT, timestamp))
            // Device and app fields may contain non-ASCII text, which OkHttp rejects in header
            // values, so the string is escaped first.
            val userAgent = encodeHeaderValue(builder.toString())

            val pinnerBuilder = CertificatePinner.Builder()
            val updateServers = settings.updaterConfig?.updateServers
            if (updateServers != null) {
                for (updateServer in updateServers) {
                    for (sp in updateServer.sslPins) {
                        // If the address has no parseable host, for instance when it has no
                        // scheme, the raw address string is used as the pin pattern.
                        val hostname = Uri.parse(updateServer.address).host
                        pinnerBuilder.add(hostname ?: updateServer.address, sp)
                    }
                }
            }
            val certificatePinner = pinnerBuilder.build()

            var clientBuilder: OkHttpClient.Builder = OkHttpClient().newBuilder()

            // Both timeouts are in seconds; a null updaterConfig or timeout throws here.
            clientBuilder.connectTimeout(settings.updaterConfig?.connectTimeout!!, TimeUnit.SECONDS)
                    .readTimeout(settings.updaterConfig?.readTimeout!!, TimeUnit.SECONDS)
                    .cache(cache)
                    .certificatePinner(certificatePinner)
                    .connectionPool(ConnectionPool(1, 10, TimeUnit.SECONDS))
                    .addInterceptor { chain ->
                        val request = chain.request()
                        // Requests without a tag are counted under 8192
                        TrafficStats.setThreadStatsTag((request.tag() ?: 8192) as Int)
                        // The prebuilt User-Agent replaces any value the caller set on the
                        // request.
                        val requestBuilder = request.newBuilder()
                        requestBuilder.header("User-Agent", userAgent)
                        chain.proceed(requestBuilder.build())
                    }
                    .addInterceptor(GzipDecodingInterceptor())

            val proxyHost = settings.updaterConfig?.proxyHost
            // The proxy is only set when the host is non-empty; the port then comes from the same
            // config.
            if (proxyHost != null && proxyHost.isNotEmpty()) {
                val inetSocketAddress = InetSocketAddress(settings.updaterConfig!!.proxyHost, settings.updaterConfig!!.proxyPort)
                val proxyAddress = Proxy(Proxy.Type.HTTP, inetSocketAddress)
                clientBuilder.proxy(proxyAddress)
            }
            val okHttpClient = clientBuilder.build()
            // Retrofit requires the base address to be a valid HTTP(S) URL ending in a slash when
            // it has a path.
            val update = retrofit2.Retrofit.Builder().client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).baseUrl(baseAddress).build()
            return update.create(UpdateApi::class.java)
        }

        private fun isPrintableAscii(c: Char): Boolean {
            val asciiFirst = 0x20.toChar()
            val asciiLast = 0x7E.toChar()
            // Tab counts as printable, and anything else outside space through tilde gets escaped.
            return asciiFirst <= c && c <= asciiLast || c == '\t'
        }

        private fun encodeHeaderValue(source: String): String {
            var escaped = StringBuilder()
            for (c in source.toCharArray())
                if (isPrintableAscii(c))
                    escaped.append(c)
                else {
                    escaped.append("0x")
                    // For example, 'é' (U+00E9) becomes 0xE9, with no delimiter after the escape.
                    escaped.append(Integer.toHexString(c.toInt()).toUpperCase(Locale.US))
                }

            return escaped.toString()
        }
    }

    @GET
    suspend fun fetchUrl(@Url param: String): ResponseBody
}
