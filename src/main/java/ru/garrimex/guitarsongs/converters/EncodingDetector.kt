/*
 * Guesses a charset name for a file from its first 1024 bytes, answering either UTF-8 or
 * windows-1251. detectFileEncoding chooses what to read, descending into a directory's first
 * child, readBytes reads the sample and closes the stream on both paths, and detectCharset counts
 * high bytes to decide. Any Exception while reading gives UTF-8.
 */
package ru.garrimex.guitarsongs.converters

import ru.garrimex.io.FileEntry
import ru.garrimex.io.readWithDefaults

class EncodingDetector (private val tierType: String) {

    private fun readBytes(file: FileEntry, count: Int): ByteArray {
        val input = file.getRootEntry()
        val result: ByteArray
        try {
            val r = ByteArray(count)
            val read = input.readWithDefaults(r)
            result = if (read < count) r.copyOf(read) else r
        } catch (e: Throwable) {
            // a failure while closing must not hide the original error
            try {
                input.close()
            } catch (ignore: Throwable) {
            }
            throw e
        }
        input.close()
        return result
    }

    private fun detectCharset(data: ByteArray, length: Int): String {
        var utf8Multibyte = 0
        var cyrillic1251 = 0
        for (i in 0 until length) {
            val b = data[i]
            if (b < 0) {
                if (b == 0xD0.toByte() || b == 0xD1.toByte()) {
                    cyrillic1251++
                } else {
                    utf8Multibyte++
                }
            }
        }
        // The three BOM bytes are themselves high bytes other than 0xD0/0xD1 and are counted in
        // utf8Multibyte, so a BOM alone already passes the > 2 test.
        val hasBom = (length >= 3 &&
                data[0] == 0xEF.toByte() && data[1] == 0xBB.toByte() && data[2] == 0xBF.toByte())
        if (hasBom && utf8Multibyte > 2) {
            return "UTF-8"
        }
        // Example: 40 bytes of 0xD0/0xD1 and 60 other high bytes give 40/100 = 0.4 > 0.3, so
        // UTF-8; pure ASCII gives zero counts and falls through to windows-1251.
        if (cyrillic1251 > 0 && cyrillic1251.toDouble() / (cyrillic1251 + utf8Multibyte) > 0.3) {
            return "UTF-8"
        }
        return "windows-1251"
    }

    fun detectFileEncoding(file: FileEntry): String {
        if (tierType == "vint") {
            return "UTF-8"
        }
        if (file.isDirectory()) {
            val children = file.listChildren()
            return if (children != null && !children.isEmpty()) detectFileEncoding(children[0]) else "UTF-8"
        }
        return try {
            val buffer = readBytes(file, 1024)
            detectCharset(buffer, buffer.size)
        } catch (e: Exception) {
            "UTF-8"
        }
    }

    companion object
}
