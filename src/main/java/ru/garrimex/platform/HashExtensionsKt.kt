/*
 * Lets any TextCodec encode a string directly, by first taking the string's UTF-8 bytes.
 */
package ru.garrimex.platform

fun TextCodec.encodeValue(param: String): String {
    return this.encode(param.toByteArray())
}
