/*
 * Implements TextCodec with Android Base64 in DEFAULT mode. normalize decodes the text and builds
 * a String from the bytes in the platform default charset.
 */
package ru.garrimex.platform

import android.util.Base64

class Base64Codec : TextCodec {
    override fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.DEFAULT)

    override fun decode3(text: String): ByteArray =
        Base64.decode(text, Base64.DEFAULT)

    override fun normalize(text: String): String =
        String(Base64.decode(text, Base64.DEFAULT))
}
