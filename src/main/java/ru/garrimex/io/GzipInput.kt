/*
 * Decompresses gzip data from another ByteReader, whose InputStream comes from openInputStream.
 * Construction reads the gzip header and throws IOException when it is malformed.
 */
package ru.garrimex.io

import java.io.IOException
import java.util.zip.GZIPInputStream

class GzipInput @Throws(IOException::class) constructor(gsStream: ByteReader) : ByteReader {

    val gzipStream = GZIPInputStream(gsStream.openInputStream())
    private val reader = ResponseStream(gzipStream)

    override fun close() {
        reader.close()
    }

    @Throws(IOException::class)
    override fun read(): Int {
        return reader.read()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return reader.read(buffer, offset, length)
    }

}
