/*
 * Holds a named file's SHA-256, MD5 and size for both the file and its zip; unset sizes default to
 * -1.
 */
package com.brarilia.mavapi.updater.module

data class FileEntry(
    var name: String = "",
    var peFileSha256: String = "",
    var fileSha256: String = "",
    var fileMd5: String = "",
    var fileSize: Long = -1,
    var zipSha256: String = "",
    var zipMd5: String = "",
    var zipSize: Long = -1,
    var reqMinEngine: String = "",
    var vdfVersion: String = "",
    var vdfDate: String = "",
)
