package ru.cydatia.sdk

import java.util.UUID

object IdGenerator {
    /** A new random identifier (UUID string). */
    @JvmStatic
    fun generateSessionId(): String = UUID.randomUUID().toString()
}
