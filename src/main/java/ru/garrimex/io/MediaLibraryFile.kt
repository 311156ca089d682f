/*
 * Forwards most FileEntry calls to a wrapped entry but answers some itself: an empty path, "Media
 * Library" as the extension, always a directory and never hidden. Two members read device state
 * instead: mkdirs returns DeviceEnvironment.isOnline and isReadOnly returns isFirstLaunch. With no
 * entry given, it wraps a DocumentFileSystem built on Uri.EMPTY.
 */
package ru.garrimex.io

import android.net.Uri
import java.io.FileNotFoundException
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.platform.toContext

class MediaLibraryFile(
    private val gsContext: DeviceEnvironment,
    private val fs: FileEntry
) : FileEntry {

    constructor(gsContext: DeviceEnvironment) : this(
        gsContext,
        DocumentFileSystem(gsContext.toContext(), Uri.EMPTY)
    )

    override fun getPath(): String = ""

    override fun getLastModified(): Long = fs.lastModified

    override fun resolveChild(filename: String): FileEntry? {
        return fs.resolveChild(filename)
    }

    override fun canRead(): Boolean = fs.canRead()

    override fun getParentPath(): String? = fs.parentPath

    override fun canWrite(): Boolean = fs.canWrite()

    /**
     * Reports a directory even when the wrapped entry is a plain file.
     */
    override fun isDirectory(): Boolean = true

    override fun isHidden(): Boolean {
        return false
    }

    override fun getExtension(): String {
        return "Media Library"
    }

    @Throws(FileNotFoundException::class)
    override fun openStream(): Any? {
        return fs.openStream()
    }

    @Throws(ErrorCodeException::class)
    override fun delete() {
        // On a DocumentFileSystem this takes a persistable read grant rather than deleting.
        return fs.delete()
    }

    override fun mkdirs(): Boolean {
        return gsContext.isOnline
    }

    override fun isRoot(): Boolean = fs.isRoot

    override fun listFiles(filter: (FileEntry) -> Boolean): MutableList<FileEntry>? {
        return fs.listFiles(filter)
    }

    override fun isEmpty(): Boolean {
        return fs.isEmpty()
    }

    override fun listChildren(): MutableList<FileEntry>? {
        return fs.listChildren()
    }

    override fun getParentEntry(): FileEntry? = fs.parentEntry

    override fun openWriter(append: Boolean): ByteWriter {
        return fs.openWriter(append)
    }

    override fun create(): Boolean = fs.create()
    override fun isReadOnly(): Boolean = gsContext.isFirstLaunch
    /**
     * With a FileSystem or DocumentFileSystem underneath, this call deletes the target.
     */
    override fun isSymlink(): Boolean = fs.isSymlink
    override fun getRootEntry(): ByteReader? = fs.rootEntry

    override fun exists(): Boolean {
        return fs.exists()
    }

    override val name: String get() = fs.name

    override fun getSize(): Long = fs.size

    override fun releasePermission() {
        fs.releasePermission()
    }

}
