/*
 * Talks to the protection-cloud service over HTTP, looking up package reputations by SHA-256
 * digest through a Retrofit query API and uploading package files as multipart posts. initClient
 * must run first, building the OkHttp client and Retrofit service from the config held in
 * SdkState; release drops that service again. Lookups send only packages whose cached result has
 * expired and turn the reply into CloudResults with fresh expiry times. HTTP failures are mapped
 * to CloudException codes. The object is a process-wide singleton whose apiService field is shared
 * by all callers.
 */
package app.cloud.net

import app.cloud.CloudException
import app.config.SdkState
import com.brarilia.mavapi.internal.db.AntivirusPackageInfo
import com.brarilia.mavapi.internal.log.NLOKLog
import com.brarilia.mavapi.protectionCloud.ProtectionCloudConfig
import com.brarilia.mavapi.protectionCloud.ProtectionCloudErrorCodes
import com.brarilia.mavapi.protectionCloud.internal.data_models.ApcPackageInfoModel
import com.brarilia.mavapi.protectionCloud.internal.data_models.CloudResultInfo
import com.brarilia.mavapi.protectionCloud.internal.data_models.CloudResults
import com.brarilia.mavapi.protectionCloud.internal.data_models.RequestBaseModel
import com.brarilia.mavapi.protectionCloud.internal.data_models.ResponseBaseModel
import com.brarilia.mavapi.protectionCloud.internal.data_models.UploadParameters
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PackageInfoClient : NetworkService {
    /**
     * Exposes the singleton to Java callers as a static field.
     */
    @JvmField val instance: PackageInfoClient = this
    /**
     * Null until initClient runs and again after release; lookups in that state fail on the
     * non-null assertion.
     */
    private var apiService: QueryApi? = null

    override suspend fun queryPackageInfos(packageInfos: List<AntivirusPackageInfo>): List<CloudResults> {
        return fetchPackageInfos(packageInfos, 0)
    }

    /**
     * Sends mode 1 for a single package. If that package's cached result has not yet expired,
     * nothing is queried, the list is empty and first() throws NoSuchElementException.
     */
    override suspend fun queryPackageInfo(packageInfo: AntivirusPackageInfo): CloudResults {
        val result = fetchPackageInfos(listOf(packageInfo), 1)
        return result.first()
    }

    suspend fun fetchPackageInfos(
        packageInfos: List<AntivirusPackageInfo>,
        mode: Int
    ): List<CloudResults> {
        val results = mutableListOf<CloudResults>()
        // Keyed by digest, so packages sharing a SHA-256 collapse into one request entry, with the
        // later one winning.
        val queryPackages: MutableMap<String, ApcPackageInfoModel> = HashMap()
        // Only packages whose cached cloud result has expired are queried again
        val queries = packageInfos.filter { packageInfo ->
            packageInfo.apcTTL <= System.currentTimeMillis()
        }

        queries.forEach { packageInfo ->
            queryPackages[packageInfo.sha256] =
                ApcPackageInfoModel.fromPackageInfo(packageInfo)
        }

        // No network call happens when every cached result is still valid; an empty input list
        // also ends here.
        if (queryPackages.isEmpty()) {
            return results
        }

        val apiService = apiService!!
        val apiKey: String = SdkState.instance.protectionCloudConfig!!.apiKey
        val model = RequestBaseModel(queryPackages, mode)
        val response: Response<ResponseBaseModel> = apiService.query(apiKey, model)
        if (response.isSuccessful) {
            val input = response.body()
            if (input != null) {
                // Results follow the entries of the reply's sha256 map, not the input order. Each
                // ttl is in seconds, so a ttl of 3600 read at time T gives an apcTTL of T +
                // 3,600,000 ms.
                results.addAll(input.sha256.toList().map {
                    CloudResults(
                        digest = it.first,
                        info = CloudResultInfo(
                            apcDetection = it.second.detName,
                            apcCategory = it.second.cat,
                            apcTTL = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(it.second.ttl),
                            status = it.second.status,
                            uploadURL = it.second.uploadUrl,
                            known = it.second.known,
                            classificationType = it.second.classification_type
                        )
                    )
                })
            }
            // A successful reply with no body yields an empty list.
            return results
        } else {
            // A 401 becomes UNAUTHORIZED_API_KEY; any other unsuccessful status, such as 500,
            // becomes NETWORK_ERROR with the numeric code in its message.
            when (response.code()) {
                401 -> {
                    throw CloudException(
                        ProtectionCloudErrorCodes.UNAUTHORIZED_API_KEY,
                        "Unauthorized! Please use a valid API key!"
                    )
                }

                else -> {
                    throw CloudException(
                        ProtectionCloudErrorCodes.NETWORK_ERROR,
                        "Unsuccessful APC call, HTTP error code: " + response.code()
                    )
                }
            }
        }
    }

    /**
     * Posts a form with the file as an octet-stream part and the upload parameters as a
     * params.json part, authenticated by the API key header. It blocks the calling thread and logs
     * any completed response whatever its status. Exceptions from execute are logged and not
     * rethrown.
     */
    override fun uploadFile(file: File, destination: String) {
        val uploadData = UploadParameters()
        uploadData.uploadGenData.file_name = file.name
        uploadData.uploadGenData.file_path = file.absolutePath

        NLOKLog.d("MavProtectionCloudNet", "Upload ---> " + uploadData.toString())

        // Builds a fresh default client for each upload, so the timeouts and proxy set up in
        // initClient do not apply here.
        val client = OkHttpClient().newBuilder().build()

        val body: RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "file", file.name,
                file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
            )
            .addFormDataPart(
                "params", "params.json",
                uploadData.toString().toRequestBody("application/json".toMediaTypeOrNull())
            )
            .build()

        val request = Request.Builder()
            .url(destination)
            .method("POST", body)
            .addHeader(
                "X-BRARILIA-APIKEY",
                SdkState.instance.protectionCloudConfig!!.apiKey
            )
            .build()
        try {
            val response = client.newCall(request).execute()
            NLOKLog.i(
                "MavProtectionCloudNet",
                "@upload: SUCCESS: " + response.body?.string()
            )
        } catch (ex: Exception) {
            NLOKLog.e("MavProtectionCloudNet", "@upload: ERROR: " + ex.message)
        }
    }

    /**
     * Timeouts are read in seconds from SdkState's config, which must be set before this call,
     * while the proxy address comes from the config argument; the method always returns true.
     */
    fun initClient(config: ProtectionCloudConfig): Boolean {
        val httpClient = OkHttpClient.Builder()
        httpClient.connectTimeout(
            SdkState.instance.protectionCloudConfig!!.connectTimeout,
            TimeUnit.SECONDS
        )
            .readTimeout(
                SdkState.instance.protectionCloudConfig!!.readTimeout,
                TimeUnit.SECONDS
            )
            .connectionPool(
                ConnectionPool(
                    /*maxIdleConnections*/5,
                    /*keepAliveDuration*/10L,
                    TimeUnit.SECONDS
                )
            )
        val sdkState = SdkState.instance
        if (sdkState.protectionCloudConfig?.proxy != null) {
            httpClient.proxy(
                Proxy(
                    Proxy.Type.HTTP, InetSocketAddress(
                        config.proxy!!.url,
                        config.proxy!!.port
                    )
                )
            )
        }

        apiService = Retrofit.Builder()
            .client(httpClient.build())
            .baseUrl("https://query-api.cloud.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(QueryApi::class.java)

        return true
    }

    fun release() {
        apiService = null
    }
}
