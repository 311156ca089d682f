/*
 * Compresses bytes into another ByteWriter's OutputStream through GZIPOutputStream, whose
 * constructor writes the gzip header. Closing finishes the trailer before closing the sink, and
 * each write reports the count passed in.
 */
package ru.garrimex.io

import java.io.IOException
import java.util.zip.GZIPOutputStream

class GzipOutput @Throws(IOException::class) constructor(gsStream: ByteWriter) : ByteWriter {

    private val sink = gsStream
    private val gzipOut = GZIPOutputStream(gsStream.openOutputStream())
    val gzipOutput get() = gzipOut

    override fun close() {
        gzipOut.close()
        sink.close()
    }

    @Throws(IOException::class)
    override fun write(value: Int): Int {
        gzipOut.write(value)
        return 1
    }

    override fun write(buffer: ByteArray, offset: Int, length: Int): Int {
        gzipOut.write(buffer, offset, length)
        return length
    }

}
