/*
 * Records that a policy type was accepted at a given version. Two records are equal when their
 * type and version both match, which lets removal by value find them.
 */
package ru.garrimex.guitarsongs.core.model

class PolicyAcceptance(val type: PolicyType, val version: Int = type.version) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (!(other is PolicyAcceptance)) return false
        if(type != other.type) return false
        return (version == other.version)
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + version
        return result
    }

    override fun toString(): String {
        return "Policy(type=$type, version=$version)"
    }
}
