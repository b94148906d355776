/*
 * Sends batches of detections to a REST endpoint through a Retrofit client built from the SDK's
 * cloud settings. initApiNetworking must run before the one-argument report, because that overload
 * uses the stored service; the other overload accepts any FpcApi.
 */
package app.fpc

import app.config.SdkState
import app.logging.ResponseLogger
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FpcReporter {

    /**
     * Set only by initApiNetworking; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var networkService: FpcApi

    suspend fun report(detections: List<Detection>) = report(detections, networkService)

    suspend fun report(detections: List<Detection>, networkService: FpcApi): List<Unit> {
        // A new Metadata is built on each call, so its defaults reflect the SdkState values at
        // send time.
        val data = FpcRequestData(Metadata(), detections)
        val response = networkService.sendReport("XXXXXXXXXX", data)
        if (!response.isSuccessful) {
            // A status outside 200–299, such as 500, is thrown with its code, and the body is not
            // logged.
            throw Throwable("Unsuccessful APC call, HTTP error code: ${response.code()}")
        } else {
            ResponseLogger.log(response.body())
            return emptyList()
        }
    }

    fun initApiNetworking() {
        // Both timeouts need protectionCloudConfig to be non-null, or the !! throws; the pool
        // keeps up to 5 idle connections for 10 seconds each.
        val okHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            .connectTimeout(SdkState.instance.protectionCloudConfig!!.connectTimeout, TimeUnit.SECONDS)
            .readTimeout(SdkState.instance.protectionCloudConfig!!.readTimeout, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 10, TimeUnit.SECONDS))
        // The HTTP proxy is set only when the config supplies one.
        SdkState.instance.protectionCloudConfig?.proxy?.let { httpProxy ->
            okHttpClientBuilder.proxy(Proxy(
                Proxy.Type.HTTP,
                InetSocketAddress(httpProxy.url, httpProxy.port)
            ))
        }
        val okHttpClient: OkHttpClient = okHttpClientBuilder.build()
        val retrofitBuilder: Retrofit.Builder = Retrofit.Builder().client(okHttpClient)
            .baseUrl("https://fpc-rest.scanner.example/")
            .addConverterFactory(GsonConverterFactory.create())
        val retrofit: Retrofit = retrofitBuilder.build()
        networkService = retrofit.create(FpcApi::class.java)
    }

}
