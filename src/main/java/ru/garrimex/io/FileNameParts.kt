/*
 * Holds a base name, an extension and a flag, written as "base|ext"; the flag is not written, so
 * parse always gives back an unflagged value.
 */
package ru.garrimex.io

class FileNameParts(
    val baseName: String,
    val ext: String,
    private val flagged: Boolean = false
) {

    companion object {

        fun parse(value: String): FileNameParts {
            val parts = value.split("|")
            // Text without "|" throws IndexOutOfBoundsException; pieces after the second are
            // dropped, so "a|b|c" gives base "a" and ext "b".
            return FileNameParts(parts[0], parts[1])
        }

    }

    val isFlagged: Boolean
        get() = flagged

    override fun toString(): String {
        return "$baseName|$ext"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileNameParts) return false

        if (baseName != other.baseName) return false
        if (ext != other.ext) return false
        if (flagged != other.flagged) return false

        return true
    }

    override fun hashCode(): Int {
        var result = baseName.hashCode()
        result = 31 * result + ext.hashCode()
        result = 31 * result + flagged.hashCode()
        return result
    }

}
