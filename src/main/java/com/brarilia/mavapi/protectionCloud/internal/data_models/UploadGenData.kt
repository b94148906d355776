/*
 * Pairs a file's path with its name for an upload.
 */
package com.brarilia.mavapi.protectionCloud.internal.data_models

internal data class UploadGenData(var file_path: String, var file_name: String)
