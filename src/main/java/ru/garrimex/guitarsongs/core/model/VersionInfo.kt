/*
 * Holds a major number, a minor number and an optional suffix. toString joins them with '%' and
 * parse reads that text back; equality and hash cover all three fields.
 */
package ru.garrimex.guitarsongs.core.model

class VersionInfo(val major: Int, val minor: Int, val suffix: String? = null) {
    override fun toString(): String {
        return if (suffix == null) "$major%$minor" else "$major%$minor%$suffix"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VersionInfo) return false

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (suffix != other.suffix) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + (suffix?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * "3%7" gives 3.7 with no suffix, and "3%7%beta" adds the suffix "beta". Any other part
         * count gives 0.0, and a non-numeric number part makes toInt throw NumberFormatException.
         */
        fun parse(buffer: String): VersionInfo {
            val parts = buffer.split("%")
            if (parts.size == 2) return VersionInfo(parts[0].toInt(), parts[1].toInt())
            else if (parts.size == 3) return VersionInfo(parts[0].toInt(), parts[1].toInt(), parts[2])
            else return VersionInfo(0, 0)
        }
    }
}
