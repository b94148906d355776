/*
 * Updater outcome: a String value on success, or an UpdaterResult error code on failure.
 */
package com.brarilia.mavapi.updater

public sealed class UpdaterResultOf {
    public data class Success(public val value: String) : UpdaterResultOf()
    public data class Failure(public val errorCode: UpdaterResult) : UpdaterResultOf()
}
