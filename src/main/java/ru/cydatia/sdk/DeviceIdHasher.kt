package ru.cydatia.sdk

import java.security.MessageDigest

object DeviceIdHasher {
    /** SHA-256 of the source as lowercase hex; null when there is no source. */
    @JvmStatic
    fun hash(source: String?): String? {
        source ?: return null
        return MessageDigest.getInstance("SHA-256").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
