package ru.garrimex.io

import java.io.File

object FileUtils {

    /** "dir/song.txt" gives "txt"; a name without a dot, or null, gives "". */
    fun getExtension(path: String?): String =
        path?.substringAfterLast('/')?.substringAfterLast('.', "") ?: ""

    fun extension(name: String?): String = getExtension(name)

    fun extensionOf(file: FileEntry): String = getExtension(file.name)

    /** The type a backup target is written as, taken from its file name. */
    fun probeType(file: FileEntry): String = extensionOf(file)

    /** "dir/my_song.txt" gives "my_song". */
    fun getBaseName(name: String): String = name.substringAfterLast('/').substringBeforeLast('.')

    fun isContentUri(uri: String): Boolean = uri.startsWith("content://")

    fun exists(path: String): Boolean = File(path).exists()

    fun isDirectory(path: String): Boolean = File(path).isDirectory

    /** Replaces target's content with source's; both streams are closed. */
    fun copyFile(source: FileEntry, target: FileEntry): Boolean =
        source.rootEntry.use { input -> target.openWriter(false).use { input.copyTo(it) } }

    fun copy(source: FileEntry, target: FileEntry): Boolean = copyFile(source, target)
}

fun extensionOf(file: FileEntry): String = FileUtils.extensionOf(file)

fun getExtension(name: String): String = FileUtils.getExtension(name)
