package app.cloud.net

import com.brarilia.mavapi.internal.db.AntivirusPackageInfo
import com.brarilia.mavapi.protectionCloud.internal.data_models.CloudResults
import java.io.File

/**
 * The protection cloud's network side: package queries and sample uploads.
 */
interface NetworkService {
    suspend fun queryPackageInfos(packageInfos: List<AntivirusPackageInfo>): List<CloudResults>

    suspend fun queryPackageInfo(packageInfo: AntivirusPackageInfo): CloudResults

    fun uploadFile(file: File, destination: String)
}
