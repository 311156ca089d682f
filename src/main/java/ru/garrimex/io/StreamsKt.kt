package ru.garrimex.io

import android.webkit.MimeTypeMap
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import ru.garrimex.io.utils.getCategory

fun ByteReader.openInputStream(): InputStream {
    when (this) {
        is ResponseStream -> return inputStream
        is GzipInput -> return gzipStream
        else -> TODO("Unexpected class $this")
    }
}

/**
 * An OutputWrapper is unwrapped recursively until a StreamOutput or GzipOutput is reached.
 */
fun ByteWriter.openOutputStream(): OutputStream {
    when (this) {
        is StreamOutput -> return outputStream
        is GzipOutput -> return gzipOutput
        is OutputWrapper -> return writer.openOutputStream()
        else -> TODO("Unexpected class $this")
    }
}

/**
 * "song.txt" gives "txt" and the MimeTypeMap type; no extension, or an extension MimeTypeMap does
 * not know, falls back to PathUtils.getCategory.
 */
fun mimeTypeOf(name: String?) = FileUtils.extension(name).takeIf { it.isNotEmpty() }
    ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
    ?: getCategory(name)

/** Fills bytes from the start; returns the count read, or -1 at the end of the stream. */
fun ByteReader.readWithDefaults(bytes: ByteArray): Int = ByteReaderDefaults.read(this, bytes, 0, 0, 6, null)

fun ByteWriter.writeWithDefaults(bytes: ByteArray): Int = ByteWriterDefaults.write(this, bytes, 0, 0, 6, null)

/**
 * Big-endian, as writeInt writes it. At the end of the stream every byte reads as -1, so the
 * result is -1.
 */
fun ByteReader.readInt(): Int {
    var value = 0
    repeat(4) { value = (value shl 8) or read() }
    return value
}

fun ByteWriter.writeInt(value: Int) {
    for (shift in 24 downTo 0 step 8) write((value ushr shift) and 0xFF)
}

/** Copies to the end of this stream; neither side is closed. */
fun ByteReader.copyTo(writer: ByteWriter): Boolean {
    val buffer = ByteArray(8192)
    while (true) {
        val n = readWithDefaults(buffer)
        if (n < 0) return true
        writer.write(buffer, 0, n)
    }
}

fun ByteReader.copy(writer: ByteWriter): Boolean = copyTo(writer)

/**
 * Copies exactly length bytes and closes writer; false when the stream ends first.
 */
fun ByteReader.copyBytes(writer: ByteWriter, length: Int): Boolean = writer.use {
    val buffer = ByteArray(8192)
    var left = length
    while (left > 0) {
        val n = read(buffer, 0, minOf(left, buffer.size))
        if (n < 0) return@use false
        writer.write(buffer, 0, n)
        left -= n
    }
    true
}

/** The rest of the stream as UTF-8 text; the reader stays open. */
fun readText(reader: ByteReader): String {
    val out = ByteArrayOutputStream()
    reader.copyTo(StreamOutput(out))
    return out.toString("UTF-8")
}

/** Like readText, but closes the reader. */
fun readContent(reader: ByteReader): String = reader.use { readText(it) }
