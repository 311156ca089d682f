package ru.garrimex.io

/**
 * Forwards to writer; onClose runs once writer is closed, e.g. to upload what was written.
 */
class OutputWrapper(val writer: ByteWriter, private val onClose: () -> Unit) : ByteWriter by writer {

    override fun close() {
        writer.close()
        onClose()
    }
}
