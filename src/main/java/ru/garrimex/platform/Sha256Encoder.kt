/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns HexEncoder's encoding of the digest; null
 * or empty input returns the text "null" instead of a hash.
 */
package ru.garrimex.platform

import java.security.MessageDigest

class Sha256Encoder {
    fun sha256(base: String?): String {
        if (base == null || base.isEmpty())
            return "null"
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(base.toByteArray())
        val hash = digest.digest()
        return HexEncoder.encode(hash)
    }
}
