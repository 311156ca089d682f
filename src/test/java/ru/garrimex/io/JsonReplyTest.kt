/*
 * Tests the JSON layer that server replies pass through. JsonObject parses a whole reply text and
 * reads typed fields by key. JsonReader pulls tokens one at a time from a ResponseStreamReader
 * over a ResponseStream, and must be called in the order the tokens come. The failure tests show
 * which exception each path raises.
 */
package ru.garrimex.io

import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import ru.garrimex.guitarsongs.core.error.WrappedException
import ru.garrimex.io.json.JsonException
import ru.garrimex.io.json.JsonObject
import ru.garrimex.io.json.JsonReader

class JsonReplyTest {

    /**
     * Builds a reply body from the text's UTF-8 bytes, as the stream tests read it.
     */
    private fun streamOf(text: String) = ResponseStream(ByteArrayInputStream(text.encodeToByteArray()))

    @Test
    fun readsReplyObject() {
        val reply = JsonObject("""{"res":"ok","v":16,"c":"200","cm":[{"g":"{a-1}","l":3}]}""")
        assertEquals("ok", reply.getString("res"))
        assertEquals(16, reply.getInt("v"))
        // "c" holds the string "200", yet getInt gives 200.
        assertEquals(200, reply.getInt("c"))
        // "lc" is absent, so the default 0 comes back.
        assertEquals(0, reply.getIntOrDefault("lc", 0))
        val comments = reply.getJsonArray("cm")
        assertEquals(1, comments.length())
        assertEquals("{a-1}", comments.getJsonObject(0).getString("g"))
        assertEquals(3, comments.getJsonObject(0).getInt("l"))
    }

    @Test(expected = JsonException::class)
    fun missingKeyThrowsJsonException() {
        JsonObject("""{"res":"error"}""").getInt("code")
    }

    @Test
    fun streamsReplySkippingUnknownKeys() {
        val reader = JsonReader(ResponseStreamReader(streamOf("""{"t":1700000000123,"x":{"y":[1,2]},"a":{"a":[{"an":"Ю","l":2}]}}""")))
        reader.beginObject()
        assertEquals("t", reader.nextName())
        assertEquals(1700000000123L, reader.nextLong())
        assertEquals("x", reader.nextName())
        // Consumes the whole nested object {"y":[1,2]}, so the next name is "a".
        reader.skipValue()
        assertEquals("a", reader.nextName())
        reader.beginObject()
        assertEquals("a", reader.nextName())
        reader.beginArray()
        reader.beginObject()
        assertEquals("an", reader.nextName())
        assertEquals("Ю", reader.nextString())
        assertEquals("l", reader.nextName())
        assertEquals(2, reader.nextInt())
        reader.endObject()
        assertFalse(reader.hasNext())
        reader.endArray()
        reader.endObject()
        reader.endObject()
    }

    @Test(expected = WrappedException::class)
    fun truncatedStreamThrowsWrappedException() {
        // The stream ends inside the object after "1", and reading on raises WrappedException
        // rather than JsonException.
        val reader = JsonReader(ResponseStreamReader(streamOf("""{"t":1""")))
        reader.beginObject()
        reader.nextName()
        reader.nextLong()
        reader.hasNext()
    }
}
