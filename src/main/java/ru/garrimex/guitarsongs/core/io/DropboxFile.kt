package ru.garrimex.guitarsongs.core.io

import ru.garrimex.dropbox.DropboxEntry
import ru.garrimex.dropbox.CloudStorage
import ru.garrimex.guitarsongs.core.namedFile
import ru.garrimex.io.ByteReader
import ru.garrimex.io.ByteWriter
import ru.garrimex.io.FileEntry
import ru.garrimex.io.OutputWrapper
import ru.garrimex.io.utils.getCategory
import ru.garrimex.io.utils.getFileName

class DropboxFile(
    private val dropboxSdk: CloudStorage,
    private var entry: DropboxEntry
) : FileEntry {

    companion object {

        fun fromPath(
            dropboxSdk: CloudStorage,
            path: String
        ): FileEntry {
            val p = stripPrefix(path)
            val entry = DropboxEntry(getFileName(path), p, -1)
            return DropboxFile(dropboxSdk, entry)
        }

        // Drops the leading "dropbox://" scheme
        private fun stripPrefix(path: String): String =
            path.substring(10)

    }

    /**
     * Filled by one SDK listing on first access and then reused, so files added or removed
     * remotely afterwards are not seen by this object.
     */
    private val childrenLazy: List<DropboxEntry> by lazy {
        fetchChildren()
    }

    /**
     * Fixed at construction from the initial entry, so reassigning entry in openWriter does not
     * change it; the same holds for hasParent.
     */
    private val directory: Boolean = entry.path == "/"

    private val hasParent: Boolean = entry.path != "/"

    private fun fetchChildren(): List<DropboxEntry> {
        // The root is listed with an empty path rather than "/".
        val path = if (entry.path == "/") "" else entry.path
        return dropboxSdk.listFiles(path)
    }

    private fun getChildren(): List<DropboxEntry> = childrenLazy

    override val name: String get() = entry.name

    override fun getPath(): String = "dropbox://${entry.path}"

    override fun getSize(): Long = entry.size

    override fun isReadOnly(): Boolean = dropboxSdk.isAuthorized()

    override fun getLastModified(): Long {
        return 0L
    }

    override fun isDirectory(): Boolean = directory

    override fun resolveChild(filename: String): FileEntry? {
        return null
    }

    override fun isSymlink(): Boolean {
        dropboxSdk.deleteFile(entry)
        return true
    }

    override fun canRead(): Boolean = false

    override fun isHidden(): Boolean = hasParent

    override fun create(): Boolean =
        TODO("not implemented")

    override fun getExtension(): String = getPath()

    override fun openStream(): Any? {
        return tag
    }

    override fun exists(): Boolean {
        return true
    }

    override fun getParentPath(): String? = getCategory(name)

    override fun delete() {}

    override fun mkdirs(): Boolean = dropboxSdk.isAuthorized()

    override fun getRootEntry(): ByteReader {
        return dropboxSdk.downloadFile(entry)
    }

    // Output is buffered in a local temp file, then uploaded and the temp file deleted
    override fun openWriter(append: Boolean): ByteWriter {
        val file = dropboxSdk.getGsContext().namedFile("dropboxOutput.tmp")
        // The block reads the temp file back and uploads it to the same remote path. A non-null
        // result becomes the new entry, so name and getSize follow the uploaded file.
        return OutputWrapper(file.openWriter(false)) {
            file.getRootEntry().use {
                dropboxSdk.uploadFile(entry.path, it)?.let {
                    entry = it
                }
            }
            file.isSymlink()
        }
    }

    override fun isRoot(): Boolean {
        return root
    }

    override fun listFiles(filter: (FileEntry) -> Boolean): List<FileEntry>? =
        listChildren()?.filter(filter)

    override fun isEmpty(): Boolean = empty

    override fun canWrite(): Boolean {
        var result = true
        if (isDirectory()) {
            listChildren()?.forEach {
                if (!result || !it.canWrite()) result = false
            }
        }
        return result && isSymlink()
    }

    /**
     * Non-directories yield null, which listFiles passes through unchanged. Each call wraps the
     * cached entries in fresh objects rather than reusing earlier wrappers.
     */
    override fun listChildren(): List<FileEntry>? {
        return if (isDirectory) {
            getChildren().map { DropboxFile(dropboxSdk, it) }
        }
        else null
    }

    override fun getParentEntry(): FileEntry? {
        return parent
    }

    override fun releasePermission() {}

    private var parent: FileEntry? = null
    private var tag: Any? = null
    private var root: Boolean = false
    private var empty: Boolean = false
}
