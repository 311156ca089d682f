/*
 * Adapts an OutputStream to ByteWriter: every write passes straight to the stream, and the count
 * returned is the one the caller asked to write.
 */
package ru.garrimex.io

import java.io.IOException
import java.io.OutputStream

/**
 * ByteWriter over an OutputStream; closing it closes the stream.
 */
class StreamOutput(val outputStream: OutputStream) : ByteWriter {

    @Throws(IOException::class)
    override fun write(i: Int): Int {
        outputStream.write(i)
        // OutputStream.write returns nothing, so one byte is reported for a single-byte write.
        return 1
    }

    override fun write(bytes: ByteArray, off: Int, len: Int): Int {
        outputStream.write(bytes, off, len)
        return len
    }

    override fun close() {
        outputStream.close()
    }
}
