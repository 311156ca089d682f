package ru.garrimex.io

import java.io.FileNotFoundException
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

/**
 * Everything forwards to filesystem except name. toString, equals and hashCode are not delegated,
 * so two wrappers are equal only when they are the same object.
 */
class NamedFileSystem(private val filesystem: FileEntry, override val name: String) : FileEntry by filesystem {

    override val name3: String
        get() = filesystem.name3

    override val lastModified: Long
        get() = filesystem.lastModified

    override fun resolveChild(filename: String): FileEntry? {
        return filesystem.resolveChild(filename)
    }

    override val canRead: Boolean
        get() = filesystem.canRead

    /**
     * Computed from the wrapped entry's own name, not from the name given here.
     */
    override val parentPath: String?
        get() = filesystem.parentPath

    /**
     * Forwarded reads keep the wrapped entry's side effects; on a FileSystem this getter deletes.
     */
    override val canWrite: Boolean
        get() = filesystem.canWrite

    override val isDirectory: Boolean
        get() = filesystem.isDirectory

    override val isHidden: Boolean
        get() = filesystem.isHidden

    override val extension: String
        get() = filesystem.extension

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

    override val isRoot: Boolean
        get() = filesystem.isRoot

    override fun listFiles(filter: (FileEntry) -> Boolean): MutableList<FileEntry>? {
        return filesystem.listFiles(filter)
    }

    override fun isEmpty(): Boolean {
        return filesystem.isEmpty()
    }

    override fun listChildren(): MutableList<FileEntry>? {
        return filesystem.listChildren()
    }

    override val parentEntry: FileEntry?
        get() = filesystem.parentEntry

    override fun openWriter(append: Boolean): ByteWriter {
        return filesystem.openWriter(append)
    }

    override val isLink: Boolean
        get() = filesystem.isLink
    override val isReadOnly: Boolean
        get() = filesystem.isReadOnly
    override val isSymlink: Boolean
        get() = filesystem.isSymlink

    override val rootEntry: ByteReader?
        get() = filesystem.rootEntry

    override fun exists(): Boolean {
        return filesystem.exists()
    }

    override val size: Long
        get() = filesystem.size

    override fun releasePermission() {
        filesystem.releasePermission()
    }

}
