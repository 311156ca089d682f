/*
 * Wraps a FileEntry under another display name: name comes from the constructor and every other
 * member forwards to the wrapped entry. It delegates with by filesystem and also writes each
 * forward out by hand, and the explicit overrides take precedence over the generated ones. Side
 * effects of the wrapped entry, such as deleting through isSymlink or canWrite on FileSystem, come
 * through unchanged.
 */
package ru.garrimex.io

import java.io.FileNotFoundException
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

/**
 * The given name is not checked against the wrapped entry, so name and getPath may disagree.
 */
class NamedFileSystem(private val filesystem: FileEntry, override val name: String) : FileEntry by filesystem {

    override fun getPath(): String = filesystem.path

    override fun getLastModified(): Long = filesystem.lastModified

    override fun resolveChild(filename: String): FileEntry? {
        // Children and, below, the parent come back unwrapped, so they report their own names.
        return filesystem.resolveChild(filename)
    }

    override fun canRead(): Boolean = filesystem.canRead()

    override fun getParentPath(): String? = filesystem.parentPath

    override fun canWrite(): Boolean = filesystem.canWrite()

    override fun isDirectory(): Boolean = filesystem.isDirectory

    override fun isHidden(): Boolean = filesystem.isHidden

    override fun getExtension(): String = filesystem.extension

    @Throws(FileNotFoundException::class)
    override fun openStream(): Any? {
        return filesystem.openStream()
    }

    @Throws(ErrorCodeException::class)
    override fun delete() {
        return filesystem.delete()
    }

    override fun mkdirs(): Boolean {
        return filesystem.mkdirs()
    }

    override fun isRoot(): Boolean = filesystem.isRoot

    override fun listFiles(filter: (FileEntry) -> Boolean): MutableList<FileEntry>? {
        // Listed entries are unwrapped as well.
        return filesystem.listFiles(filter)
    }

    override fun isEmpty(): Boolean {
        return filesystem.isEmpty()
    }

    override fun listChildren(): MutableList<FileEntry>? {
        return filesystem.listChildren()
    }

    override fun getParentEntry(): FileEntry? = filesystem.parentEntry

    override fun openWriter(append: Boolean): ByteWriter {
        return filesystem.openWriter(append)
    }

    override fun create(): Boolean = filesystem.create()
    override fun isReadOnly(): Boolean = filesystem.isReadOnly
    override fun isSymlink(): Boolean = filesystem.isSymlink

    override fun getRootEntry(): ByteReader? = filesystem.rootEntry

    override fun exists(): Boolean {
        return filesystem.exists()
    }

    override fun getSize(): Long = filesystem.size

    override fun releasePermission() {
        filesystem.releasePermission()
    }

}
