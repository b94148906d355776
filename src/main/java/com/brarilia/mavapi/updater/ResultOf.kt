/*
 * Deprecated generic outcome type, to be replaced by UpdaterResultOf.
 */
package com.brarilia.mavapi.updater

@Deprecated(
    "Use UpdaterResultOf with UpdaterResult instead",
    ReplaceWith("com.brarilia.mavapi.updater.UpdaterResultOf"),
)
public sealed class ResultOf<out T> {
    public data class Success<out R>(public val value: R) : ResultOf<R>()
    /**
     * Because it extends ResultOf<Nothing> and T is covariant, one Failure fits any ResultOf<T>.
     */
    public data class Failure(val message: String, val throwable: Throwable) : ResultOf<Nothing>()
}
