/*
 * Checks that Sha256Encoder().sha256 gives a 64-character lowercase hex string for "abc", and the
 * text "null" rather than a digest for empty input.
 */
package ru.garrimex.platform

import org.junit.Assert.assertEquals
import org.junit.Test

class Sha256EncoderTest {
    @Test
    fun digestIsLowerCaseHex() {
        assertEquals(
            "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            Sha256Encoder().sha256("abc")
        )
    }

    @Test
    fun emptyInputGivesNullText() {
        assertEquals("null", Sha256Encoder().sha256(""))
    }
}
