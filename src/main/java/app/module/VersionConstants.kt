package app.module

/**
 * Shared sentinel versions: ZERO, and INVALID with every part -1, which parsing returns on
 * failure.
 */
object VersionConstants {
    val ZERO: EngineVersion = Version(0, 0, 0, 0)
    val INVALID: EngineVersion = Version(-1 , -1, -1, -1)

    fun parse(versionString: String): EngineVersion {
        return Version.parse(versionString)
    }
}
