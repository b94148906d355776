/*
 * Represents a four-part numeric version behind the EngineVersion interface and parses dotted
 * strings into it. Ordering checks major, then minor, patch and build, and the first part that
 * differs decides. Parsing fills missing trailing parts with zero. Null, empty, over-long or
 * non-numeric text yields VersionConstants.INVALID rather than throwing, so callers should compare
 * the result against INVALID.
 */
package app.module

import java.util.Objects

class Version constructor(
    private val major: Int,
    private val minor: Int,
    private val patch: Int,
    private val build: Int
) : EngineVersion {

    override fun getMajor(): Int {
        return major
    }

    override fun getMinor(): Int {
        return minor
    }

    override fun getPatch(): Int {
        return patch
    }

    override fun getBuild(): Int {
        return build
    }

    override fun compareTo(other: EngineVersion): Int {
        return compareVersions(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // Equality is checked against the EngineVersion interface, so another implementation with
        // the same four parts compares equal.
        if (other !is EngineVersion)
            return false

        return major == other.getMajor() && minor == other.getMinor() &&
                patch == other.getPatch() && build == other.getBuild()
    }

    override fun hashCode(): Int {
        return Objects.hash(major, minor, patch, build)
    }

    override fun toString(): String{
        return "$major.$minor.$patch.$build"
    }

    /**
     * Compares with another Version object.
     *
     * @return
     *  > 0 this Version object is newer than the compared object
     *  = 0 the versions have the same value
     *  < 0 the compared Version object is newer than this instance
     */
    fun compareVersions(other: EngineVersion): Int {
        val currVersion: Int
        val newVersion: Int
        if(this.major == other.getMajor()){
            if(this.minor == other.getMinor()){
                if(this.patch == other.getPatch()) {
                    currVersion = this.build
                    newVersion = other.getBuild()
                }
                else {
                    currVersion = this.patch
                    newVersion = other.getPatch()
                }
            }
            else {
                currVersion = this.minor
                newVersion = other.getMinor()
            }
        }
        else {
            currVersion = this.major
            newVersion = other.getMajor()
        }
        // The result is the raw difference, not just -1, 0 or 1, so callers should test only its
        // sign.
        return currVersion - newVersion
    }

    companion object {

        fun parse(versionString: String?): EngineVersion {
            if (versionString == null || versionString.isEmpty())
                return VersionConstants.INVALID

            // An empty segment, as in "1..2", makes parseInt throw below and so yields INVALID.
            val parts = versionString.split("\\.".toRegex()).toTypedArray()

            // Text with more than four parts, such as 1.2.3.4.5, is rejected rather than
            // truncated.
            if (parts.size > 4 || parts.isEmpty())
                return VersionConstants.INVALID

            return try {
                val major = Integer.parseInt(parts[0])
                val minor = if (parts.size > 1) Integer.parseInt(parts[1]) else 0
                val patch = if (parts.size > 2) Integer.parseInt(parts[2]) else 0
                val build = if (parts.size > 3) Integer.parseInt(parts[3]) else 0
                Version(major, minor, patch, build)
            } catch (e: NumberFormatException) {
                VersionConstants.INVALID
            }

        }
    }

}
