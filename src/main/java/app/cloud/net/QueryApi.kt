/*
 * Declares one suspending Retrofit call that posts a request model to the "query" path with an API
 * key header and hands back the whole Response for the caller to check.
 */
package app.cloud.net

import com.brarilia.mavapi.protectionCloud.internal.data_models.RequestBaseModel
import com.brarilia.mavapi.protectionCloud.internal.data_models.ResponseBaseModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The protection cloud query service.
 */
internal interface QueryApi {
    @POST("query")
    suspend fun query(@Header("X-BRARILIA-APIKEY") apiKey: String, @Body model: RequestBaseModel): Response<ResponseBaseModel>
}
