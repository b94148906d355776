/*
 * Thin wrapper over the two DAOs of the shared MavapiDatabase singleton. Most methods forward
 * straight to the package-info or upload DAO, while checkpointWal runs raw SQL and clearDatabase
 * resets the singleton.
 */
package com.brarilia.mavapi.internal.db

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import installedapps.dao.AntivirusPackageDao
import installedapps.dao.UploadPackageDao

internal class PackageDataStore(context: Context) {

    private var packageInfoDao: AntivirusPackageDao

    private var uploadInfoDao: UploadPackageDao

    init {
        // Both DAOs come from the one cached instance, and the !! throws if none is returned.
        val database = MavapiDatabase.getOrCreateDatabase(context)!!
        packageInfoDao = database.packageInfoDao()
        uploadInfoDao = database.uploadInfoDao()
    }

    fun savePackageInfo(packageInfo: AntivirusPackageInfo) = packageInfoDao.insert(packageInfo)

    fun getPackageInfo(packageName: String): AntivirusPackageInfo? = packageInfoDao.getPackageInfo(packageName)

    fun getAllPackageInfos(): List<AntivirusPackageInfo> = packageInfoDao.getAllPackages()

    fun deleteUploadPackage(path: String) = uploadInfoDao.deleteByPath(path)


    fun deletePackageInfo(packageName: String) = packageInfoDao.deleteByPackageName(packageName)

    fun savePackageInfos(packageInfoList: List<AntivirusPackageInfo>) = packageInfoDao.insertAll(packageInfoList)

    fun deletePackageInfos(packages: List<AntivirusPackageInfo>) = packageInfoDao.deleteAll(packages)

    /**
     * A truncate checkpoint copies the write-ahead log into the main database file and shrinks the
     * log to zero bytes.
     */
    fun checkpointWal() = packageInfoDao.runRawQuery(SimpleSQLiteQuery("pragma wal_checkpoint(truncate)"))

    fun getUploadPackages(): List<UploadPackageInfo> = uploadInfoDao.getUploadPackages()

    fun getUploadPackage(packagePath: String): UploadPackageInfo = uploadInfoDao.getByPath(packagePath)

    /**
     * Acts on every user of the database: it empties all tables if asked, then closes the shared
     * instance and drops it so the next getOrCreateDatabase builds a new one.
     */
    fun clearDatabase(clearTables: Boolean) = MavapiDatabase.resetDatabase(clearTables)

    fun saveUploadPackage(uploadPackage: UploadPackageInfo) = uploadInfoDao.insertAll(listOf(uploadPackage))

    fun saveUploadPackages(uploadPackages: List<UploadPackageInfo>) = uploadInfoDao.insertAll(uploadPackages)
}
