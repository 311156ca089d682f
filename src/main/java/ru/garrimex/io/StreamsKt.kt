package ru.garrimex.io

import android.webkit.MimeTypeMap
import java.io.InputStream
import java.io.OutputStream
import ru.garrimex.io.utils.PathUtils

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
    ?: PathUtils.getCategory(name)
