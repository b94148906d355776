/*
 * Holds a package name together with a package path as one immutable value.
 */
package com.brarilia.mavapi.protectionCloud

data class UploadDataType(val packageName: String, val packagePath: String)
