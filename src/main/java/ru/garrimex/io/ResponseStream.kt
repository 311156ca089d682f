package ru.garrimex.io

import java.io.IOException
import java.io.InputStream

/**
 * ByteReader over an InputStream; closing it closes the stream.
 */
class ResponseStream(val inputStream: InputStream) : ByteReader {

    @Throws(IOException::class)
    override fun read(): Int = inputStream.read()

    override fun read(bytes: ByteArray, off: Int, len: Int): Int = inputStream.read(bytes, off, len)

    override fun close() {
        inputStream.close()
    }
}
