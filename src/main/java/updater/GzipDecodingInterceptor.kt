/*
 * Tags the thread's traffic statistics, runs the call, and rewraps the response body through a
 * pass-through source. For request paths ending in .gz whose response promises a body, it then
 * replaces the body with a gunzipping stream typed text/plain with unknown length.
 */
package updater

import android.net.TrafficStats
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okhttp3.internal.http.RealResponseBody
import okio.GzipSource
import okio.buffer

class GzipDecodingInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Chain): Response {
        // If the request has a tag, it must be an Int or the cast below throws ClassCastException;
        // with no tag, 8192 is used.
        var request = chain.request()
        // set appropriate thread tag extracted from request
        TrafficStats.setThreadStatsTag((request.tag() ?: 8192) as Int)
        // proceed with the request
        var response = chain.proceed(request)
        // Without a body there is nothing to wrap or decode, so the response is returned as
        // received.
        if (response.body == null) {
            return response
        }

        val delegatingSource = DelegatingSource(response.body!!.source())
        response = response.newBuilder()
                .body(
                        RealResponseBody(
                                response.header("Content-Type"),
                                response.body!!.contentLength(),
                                delegatingSource.buffer()
                        )
                )
                .build()

        // decode the gzip compressed file manually
        if (request.url.encodedPath.lowercase(Locale.ROOT).endsWith(".gz") &&
            response.promisesBody()) {
                // wrap with GzipSource
                val gzipSource = GzipSource(response.body!!.source())
                // update headers
                response = response.newBuilder()
                        .removeHeader("Content-Type")
                        .removeHeader("Content-Length")
                        .body(
                            RealResponseBody(
                                "text/plain",
                                -1L,
                                gzipSource.buffer()
                        )).build()
        }
        // Other paths return the wrapped body with the original type and length; .gz paths drop
        // the length header because the decompressed size is unknown until read.
        return response
    }
}
