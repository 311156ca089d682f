/*
 * Wraps one media track as a hidden, read-only, non-directory FileEntry. Name and size come from
 * the MediaRecord; path, streams, listing, parent, permissions and existence are forwarded to fs,
 * which both secondary constructors build as a DocumentFileSystem over the track's uri. delete and
 * releasePermission do nothing and mkdirs returns false.
 */
package ru.garrimex.io

import android.content.Context
import ru.garrimex.io.utils.getSong
import java.io.FileNotFoundException

class MediaRecordFile(private val fs: FileEntry, mediaRecord: MediaRecord) : FileEntry {

    /**
     * Not changed anywhere in this class, so isDirectory always returns false.
     */
    private var directory: Boolean = false
    private val mName: String = mediaRecord.title
    private val mSize: Long = mediaRecord.size

    constructor(context: Context, mediaRecord: MediaRecord)
            : this(DocumentFileSystem(context, mediaRecord.uri.toString()), mediaRecord)

    /**
     * Looks the record up by url through getSong; a null result throws a NullPointerException from
     * the !!.
     */
    constructor(context: Context, url: String)
            : this(DocumentFileSystem(context, url), context.contentResolver.getSong(url)!!)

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
        // Always hidden, whatever fs reports.
        return true
    }

    /**
     * A parent extension "x" gives "x/" plus the title; a null parent or null extension gives just
     * the title.
     */
    override fun getExtension(): String =
        getParentEntry()?.extension?.let { "$it/$name" } ?: name

    @Throws(FileNotFoundException::class)
    override fun openStream(): Any {
        return fs.openStream()
    }

    /**
     * Does nothing; the track is never removed through this call.
     */
    override fun delete() {
    }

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

    /**
     * Unlike the artist entry, the parent comes from fs itself and may be null.
     */
    override fun getParentEntry(): FileEntry? {
        return fs.getParentEntry()
    }

    override fun openWriter(append: Boolean): ByteWriter {
        return fs.openWriter(append)
    }

    override fun create(): Boolean {
        return fs.create()
    }

    /**
     * Always read-only, even though canWrite and openWriter still forward to fs.
     */
    override fun isReadOnly(): Boolean {
        return true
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

    override fun releasePermission() {
    }

}
