package app.module

/**
 * A four-part version (major.minor.patch.build) of the engine or its definitions.
 */
interface EngineVersion : Comparable<EngineVersion> {
    fun getMajor(): Int
    fun getMinor(): Int
    fun getPatch(): Int
    fun getBuild(): Int
}
