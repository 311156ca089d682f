/*
 * Holds a flag saying whether a bottom inset has been applied, plus an optional link to a previous
 * holder, so the flags form a chain. resetChain clears this flag and every predecessor's flag.
 * equals and hashCode compare the flag and then recurse through the whole prev chain.
 */
package ru.garrimex.guitarsongs.activities

class InsetsApplied(
    isApplied: Boolean = false,
    val prev: InsetsApplied? = null
) {

    private var isBottomApplied: Boolean = isApplied

    fun resetChain() {
        isBottomApplied = false
        prev?.resetChain()
    }

    fun setBottomApplied(value: Boolean) {
        isBottomApplied = value
    }

    fun isBottomApplied() = isBottomApplied

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InsetsApplied) return false

        if (isBottomApplied != other.isBottomApplied) return false
        if (prev != other.prev) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isBottomApplied.hashCode()
        result = 31 * result + (prev?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InsetsApplied(isBottomApplied=$isBottomApplied, prevIa=$prev)"
    }

}
