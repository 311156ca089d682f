/*
 * Walks a reply token by token by passing each call straight to the platform's streaming reader,
 * so callers must follow the reply's structure: beginObject, then nextName and a value call for
 * each key until hasNext is false, then endObject.
 */
package ru.garrimex.io.json

import java.io.IOException
import java.io.Reader
import ru.garrimex.guitarsongs.core.error.WrappedException

/**
 * Streaming reader over a server reply. Read failures surface as WrappedException; a value of the
 * wrong kind throws IllegalStateException or NumberFormatException.
 */
class JsonReader(input: Reader) {

    /**
     * The platform reader consumes input as calls advance; nothing is buffered here, so a token
     * can't be read twice.
     */
    private val reader = android.util.JsonReader(input)

    /**
     * Only IOException is caught, so the platform reader's other exceptions pass through
     * unchanged; a missing message becomes a fixed text.
     */
    private inline fun <T> wrap(block: () -> T): T = try {
        block()
    } catch (e: IOException) {
        throw WrappedException(e.message ?: "JSON read failed", e)
    }

    @Throws(WrappedException::class)
    fun beginObject() = wrap { reader.beginObject() }

    @Throws(WrappedException::class)
    fun endObject() = wrap { reader.endObject() }

    @Throws(WrappedException::class)
    fun beginArray() = wrap { reader.beginArray() }

    @Throws(WrappedException::class)
    fun endArray() = wrap { reader.endArray() }

    @Throws(WrappedException::class)
    fun hasNext(): Boolean = wrap { reader.hasNext() }

    @Throws(WrappedException::class)
    fun nextName(): String = wrap { reader.nextName() }

    @Throws(WrappedException::class)
    fun nextString(): String = wrap { reader.nextString() }

    @Throws(WrappedException::class)
    fun nextInt(): Int = wrap { reader.nextInt() }

    @Throws(WrappedException::class)
    fun nextLong(): Long = wrap { reader.nextLong() }

    /**
     * Consumes the whole next value, nested objects and arrays included, so an unwanted key's
     * value can be passed over after nextName.
     */
    @Throws(WrappedException::class)
    fun skipValue() = wrap { reader.skipValue() }
}
