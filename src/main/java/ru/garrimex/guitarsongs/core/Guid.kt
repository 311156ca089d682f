/*
 * Wraps a java.util.UUID as an immutable value that is created from a random UUID, a parsed string
 * or two 64-bit halves. Equality, hashing and text form all come from the wrapped UUID.
 */
package ru.garrimex.guitarsongs.core

import java.util.UUID

// GUID wrapper around java.util.UUID.
class Guid {

    private val uuid: UUID

    constructor() {
        uuid = UUID.randomUUID()
    }

    constructor(str: String) {
        // UUID.fromString throws on malformed text, and parseGuid turns that exception into null.
        uuid = UUID.fromString(str)
    }

    private constructor(guid: UUID) {
        uuid = guid
    }

    constructor(mostSigBits: Long, leastSigBits: Long) {
        uuid = UUID(mostSigBits, leastSigBits)
    }

    val leastSignificantBits: Long
        get() = uuid.leastSignificantBits

    val mostSignificantBits: Long
        get() = uuid.mostSignificantBits

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val obj = other ?: return false
        if (this::class.java != obj::class.java) return false
        obj as Guid
        return uuid == obj.uuid
    }

    override fun hashCode(): Int = uuid.hashCode()

    override fun toString(): String = uuid.toString()
}
