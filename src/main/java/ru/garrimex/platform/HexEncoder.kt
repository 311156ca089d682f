package ru.garrimex.platform

/**
 * Lower-case hex text, two digits per byte.
 */
object HexEncoder {
    fun encode(bytes: ByteArray): String =
        bytes.joinToString("") { "%02x".format(it) }
}
