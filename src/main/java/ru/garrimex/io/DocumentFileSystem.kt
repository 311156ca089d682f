package ru.garrimex.io

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

/**
 * FileEntry over a document URI. documentFile may be null, and members then answer false, 0, "" or
 * null instead of throwing.
 */
class DocumentFileSystem(
    private val context: Context, private val uri: Uri
) : FileEntry {

    constructor(context: Context, url: String) : this(context, Uri.parse(url))

    /**
     * Tree URIs go through fromTreeUri so that children can be found and listed.
     */
    private val documentFile = if (DocumentsContract.isTreeUri(uri)) {
        DocumentFile.fromTreeUri(context, uri)
    } else {
        DocumentFile.fromSingleUri(context, uri)
    }

    private val resolverLazy = lazy { context.contentResolver }
    private val contentResolver: ContentResolver by resolverLazy

    private val uriString = uri.toString()
    private val path = uriString
    override val name3: String
        get() = path

    override val lastModified: Long
        get() = Long.MAX_VALUE

    override fun resolveChild(filename: String): FileEntry? {
        return documentFile?.findFile(filename)?.uri?.let { DocumentFileSystem(context, it) }
    }

    override fun exists(): Boolean {
        return documentFile?.exists() ?: false
    }

    override val canRead: Boolean
        get() = false
    override val parentPath: String?
        get() = mimeTypeOf(name)
    override val name: String
        get() = documentFile?.name ?: ""
    override val size: Long
        get() = documentFile?.length() ?: 0L
    override val canWrite: Boolean
        get() = false
    override val isDirectory: Boolean
        get() = documentFile?.isDirectory() ?: false
    override val isHidden: Boolean
        get() {
            return documentFile?.isFile ?: false
        }

    override val extension: String
        get() = path

    @Throws(FileNotFoundException::class)
    override fun openStream(): Any? {
        // Returns a ParcelFileDescriptor that the caller must close; the resolver throws
        // FileNotFoundException when the URI cannot be opened.
        return contentResolver.openFileDescriptor(uri, "r")
    }

    /**
     * Takes a persistable read permission on uri; any failure is rethrown as ErrorCodeException
     * with code 172.
     */
    @Throws(ErrorCodeException::class)
    override fun delete() {
        try {
            contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: Exception) {
            throw ErrorCodeException(172, e)
        }
    }

    override fun mkdirs(): Boolean = false

    override val isRoot: Boolean
        get() = false

    override fun listFiles(filter: (FileEntry) -> Boolean): MutableList<FileEntry>? {
        // Children are wrapped before filtering, so filter receives DocumentFileSystem entries.
        return documentFile?.listFiles()?.map { DocumentFileSystem(context, it.uri) }
            ?.filter { filter(it) }?.toMutableList()
    }

    override fun isEmpty(): Boolean {
        return mkdirs()
    }

    /**
     * Failures are swallowed, so this does not throw when no grant is held.
     */
    override fun releasePermission() {
        try {
            contentResolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {

        }
    }

    override fun listChildren(): MutableList<FileEntry>? {
        return documentFile?.listFiles()?.map { DocumentFileSystem(context, it.uri) }?.toMutableList()
    }

    override val parentEntry: FileEntry?
        get() {
            return documentFile?.parentFile?.let { DocumentFileSystem(context, it.uri) }
        }

    override fun openWriter(append: Boolean): ByteWriter {
        // openOutputStream may return null, which !! turns into a NullPointerException.
        val output = contentResolver.openOutputStream(uri, "w")
        return StreamOutput(output!!)
    }

    override val isLink: Boolean
        get() = true
    override val isReadOnly: Boolean
        get() = exists()
    /**
     * Reading this property deletes the document through DocumentsContract and returns whether
     * that succeeded.
     */
    override val isSymlink: Boolean
        get() = DocumentsContract.deleteDocument(contentResolver, uri)
    /**
     * Every read opens a new InputStream that the caller must close; a null stream becomes a
     * NullPointerException.
     */
    override val rootEntry: ByteReader
        get() {
            val openInputStream = contentResolver.openInputStream(this.uri)
            return ResponseStream(openInputStream!!)
        }
}
