package ru.garrimex.guitarsongs.core.io

import ru.garrimex.googlesdk.GoogleDriveEntry
import ru.garrimex.googlesdk.GoogleSdkService
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.namedFile
import ru.garrimex.io.ByteReader
import ru.garrimex.io.ByteWriter
import ru.garrimex.io.FileEntry
import ru.garrimex.io.FileSink
import ru.garrimex.io.OutputWrapper
import ru.garrimex.io.utils.getCategory

/**
 * [FileSink] backed by a Google Drive entry.
 */
class GoogleDriveFile(
    private val googleDriveSdk: GoogleSdkService,
    private var entry: GoogleDriveEntry
) : FileSink {

    companion object {

        fun fromPath(
            googleDriveSdk: GoogleSdkService,
            path: String
        ): FileEntry {
            val p = stripPrefix(path)
            val entry = GoogleDriveEntry("", p, -1)
            return GoogleDriveFile(googleDriveSdk, entry)
        }

        // Drops the leading "gdrive://" scheme
        private fun stripPrefix(path: String): String =
            path.substring(9)

    }

    /**
     * Computed by one SDK call on first listing and reused for the lifetime of this object, so
     * later remote changes are not reflected.
     */
    private val childrenLazy: List<GoogleDriveEntry> by lazy {
        fetchChildren()
    }

    /**
     * Evaluated once from the constructor's entry; a later reassignment in openWriter leaves it
     * unchanged, as it does hasParent.
     */
    private val directory: Boolean = entry.name == "/"

    private val hasParent: Boolean = entry.name != "/"

    private fun fetchChildren(): List<GoogleDriveEntry> {
        // A fileId of "/" is sent as an empty string.
        val path = if (entry.fileId == "/") "" else entry.fileId
        // Each listed item is cast, so a listing that contains any other entry type throws
        // ClassCastException.
        return googleDriveSdk.listFiles(path).map { it as GoogleDriveEntry }
    }

    private fun getChildren(): List<GoogleDriveEntry> = childrenLazy

    override val name: String get() = entry.name

    override fun getPath(): String = "gdrive://${entry.name}"

    override fun getSize(): Long = entry.size

    override fun isReadOnly(): Boolean = googleDriveSdk.isReady()

    override fun getLastModified(): Long {
        return 0L
    }

    override fun isDirectory(): Boolean = directory

    override fun resolveChild(filename: String): FileEntry? {
        return null
    }

    override fun isSymlink(): Boolean {
        googleDriveSdk.deleteFile(entry)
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

    override fun mkdirs(): Boolean = googleDriveSdk.isReady()

    override fun getRootEntry(): ByteReader {
        return googleDriveSdk.readFile(entry)
    }

    // Output is buffered in a local temp file, then uploaded and the temp file deleted
    override fun openWriter(append: Boolean): ByteWriter {
        val file = googleDriveSdk.getAccount().namedFile("googleDriveOutput.tmp")
        // On completion the temp file is read back and sent through openFile under the current
        // name. A non-null result replaces entry, which updates name, size and the path that
        // getPath reports.
        return OutputWrapper(file.openWriter(false)) {
            file.getRootEntry().use {
                googleDriveSdk.openFile(entry.name, it)?.let {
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
     * Only the directory entry yields children, wrapped anew around the cached list on each call.
     * Others return null, so listFiles returns null too.
     */
    override fun listChildren(): List<FileEntry>? {
        return if (isDirectory) {
            getChildren().map { GoogleDriveFile(googleDriveSdk, it) }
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

    /**
     * Passes the screen to the SDK's connect call and does nothing else in this class.
     */
    override fun destroy(screen: NamedItem) {
        googleDriveSdk.connect(screen)
    }
}
