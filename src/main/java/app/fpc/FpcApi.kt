/*
 * Declares one suspending Retrofit call that posts report data with an API key header; the
 * response body comes back unparsed.
 */
package app.fpc

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * False-positive reporting service.
 */
interface FpcApi {
    @POST("report")
    suspend fun sendReport(@Header("X-BRARILIA-APIKEY") apiKey: String, @Body data: FpcRequestData): Response<ResponseBody>
}
