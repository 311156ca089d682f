/*
 * Presents a media-library artist as a directory-like FileEntry. Name and size come from the
 * ArtistRecord; path, streams, listing, permissions and existence are forwarded to fs, which the
 * secondary constructor builds as a DocumentFileSystem over the record's uri. The parent is always
 * a MediaLibraryFile created on first use, and getExtension joins that parent's extension with
 * this name. delete, mkdirs and releasePermission change nothing.
 */
package ru.garrimex.io

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.platform.toContext
import java.io.FileNotFoundException

class ArtistFile(gsContext: DeviceEnvironment, private val fs: FileEntry, artistRecord: ArtistRecord) : FileEntry {

    /**
     * Fixed to true, so isDirectory reports a directory whatever fs holds.
     */
    private val directory: Boolean = true
    /**
     * Built on the first getParentEntry call and reused after that.
     */
    private val parentLazy = lazyValue { MediaLibraryFile(gsContext) }
    private val mName: String = artistRecord.title
    /**
     * The reported size is the artist's track count, not a byte length.
     */
    private val mSize: Long = artistRecord.numberOfTracks.toLong()
    private val writable = true

    constructor(gsContext: DeviceEnvironment, artistRecord: ArtistRecord)
            : this(gsContext, DocumentFileSystem(gsContext.toContext(), artistRecord.uri.toString()), artistRecord)

    override fun getPath(): String = fs.path

    override fun getLastModified(): Long = fs.lastModified

    override fun resolveChild(filename: String): FileEntry {
        return fs.resolveChild(filename)
    }

    override fun canRead(): Boolean {
        return fs.canRead()
    }

    override fun getParentPath(): String = fs.parentPath

    override val name: String
        get() = mName

    override fun getSize(): Long = mSize

    override fun canWrite(): Boolean {
        return fs.canWrite()
    }

    override fun isDirectory(): Boolean {
        return directory
    }

    override fun isHidden(): Boolean {
        return false
    }

    /**
     * For example, a parent extension "media" and name "Queen" give "media/Queen".
     */
    override fun getExtension(): String =
        getParentEntry().extension + "/" + name

    @Throws(FileNotFoundException::class)
    override fun openStream(): Any {
        return fs.openStream()
    }

    /**
     * Does nothing; an artist entry is never removed through this call.
     */
    override fun delete() {
        return
    }

    /**
     * Always false; no folders are created.
     */
    override fun mkdirs(): Boolean {
        return false
    }

    override fun isRoot(): Boolean {
        return fs.isRoot()
    }

    override fun listFiles(filter: (FileEntry) -> Boolean): List<FileEntry?>? {
        return fs.listFiles(filter)
    }

    override fun isEmpty(): Boolean {
        return fs.isEmpty()
    }

    override fun listChildren(): List<FileEntry?>? {
        return fs.listChildren()
    }

    override fun getParentEntry(): FileEntry {
        return parentLazy.value
    }

    override fun openWriter(append: Boolean): ByteWriter {
        return fs.openWriter(append)
    }

    override fun create(): Boolean {
        return fs.create()
    }

    /**
     * Returns the writable field, which is always true.
     */
    override fun isReadOnly(): Boolean {
        return writable
    }

    override fun isSymlink(): Boolean {
        return fs.isSymlink()
    }

    override fun getRootEntry(): ByteReader {
        return fs.getRootEntry()
    }

    override fun exists(): Boolean {
        return fs.exists()
    }

    /**
     * Nothing is held that needs releasing.
     */
    override fun releasePermission() {
    }

}
