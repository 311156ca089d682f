package ru.garrimex.io

import android.net.Uri
import java.io.FileNotFoundException
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.platform.toContext

/**
 * Most members forward to fs, but isDirectory, isHidden, name3 and extension are constants, and
 * mkdirs and isReadOnly report gsContext state instead of anything on disk.
 */
class MediaLibraryFile(
    private val gsContext: DeviceEnvironment,
    private val fs: FileEntry
) : FileEntry {

    /**
     * This constructor wraps Uri.EMPTY, so every forwarded call goes to a DocumentFileSystem over
     * an empty URI.
     */
    constructor(gsContext: DeviceEnvironment) : this(
        gsContext,
        DocumentFileSystem(gsContext.toContext(), Uri.EMPTY)
    )

    override val name3: String
        get() = ""

    override val lastModified: Long
        get() = fs.lastModified

    override fun resolveChild(filename: String): FileEntry? {
        return fs.resolveChild(filename)
    }

    override val canRead: Boolean
        get() = fs.canRead

    override val parentPath: String?
        get() = fs.parentPath

    override val canWrite: Boolean
        get() = fs.canWrite

    /**
     * Always reported as a directory, whatever fs says.
     */
    override val isDirectory: Boolean
        get() = true

    override val isHidden: Boolean
        get() {
            return false
        }

    override val extension: String
        get() {
            return "Media Library"
        }

    @Throws(FileNotFoundException::class)
    override fun openStream(): Any? {
        return fs.openStream()
    }

    @Throws(ErrorCodeException::class)
    override fun delete() {
        return fs.delete()
    }

    override fun mkdirs(): Boolean {
        return gsContext.isOnline
    }

    override val isRoot: Boolean
        get() = fs.isRoot

    override fun listFiles(filter: (FileEntry) -> Boolean): MutableList<FileEntry>? {
        return fs.listFiles(filter)
    }

    override fun isEmpty(): Boolean {
        return fs.isEmpty()
    }

    override fun listChildren(): MutableList<FileEntry>? {
        return fs.listChildren()
    }

    override val parentEntry: FileEntry?
        get() = fs.parentEntry

    override fun openWriter(append: Boolean): ByteWriter {
        return fs.openWriter(append)
    }

    override val isLink: Boolean
        get() = fs.isLink
    override val isReadOnly: Boolean
        get() = gsContext.isFirstLaunch
    override val isSymlink: Boolean
        get() = fs.isSymlink
    override val rootEntry: ByteReader?
        get() = fs.rootEntry

    override fun exists(): Boolean {
        return fs.exists()
    }

    override val name: String
        get() = fs.name

    override val size: Long
        get() = fs.size

    override fun releasePermission() {
        fs.releasePermission()
    }

}
