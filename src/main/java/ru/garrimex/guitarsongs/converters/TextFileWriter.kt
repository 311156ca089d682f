/*
 * Writes a string to a file entry as UTF-8 bytes and closes the writer whether or not the write
 * succeeds. If the write fails, any error from closing is dropped so that the original exception
 * is the one thrown.
 */
package ru.garrimex.guitarsongs.converters

import ru.garrimex.io.ByteWriter
import ru.garrimex.io.FileEntry
import ru.garrimex.io.writeWithDefaults

@Suppress("unused")
class TextFileWriter {

    fun writeFile(file: FileEntry, buffer: String) {
        val writer: ByteWriter = file.openWriter(false)
        val data = buffer.toByteArray(Charsets.UTF_8)
        try {
            writer.writeWithDefaults(data) // raw byte array → stream
        } catch (e: Throwable) {
            try {
                writer.close()
            } catch (closeError: Throwable) {
            }
            throw e
        }
        writer.close()
    }
}
