/*
 * Presents a Storage Access Framework document, or a document tree, as a FileEntry backed by an
 * androidx DocumentFile picked when the object is built. Content is read and written through the
 * context's ContentResolver. Lookups and listings wrap each child Uri in a new instance that
 * shares the same Context. Several members map to other operations: isSymlink deletes the
 * document, delete takes a persistable read grant that releasePermission gives back, and
 * getRootEntry opens the content for reading. When no DocumentFile could be built, the queries
 * answer false, empty, zero or null.
 */
package ru.garrimex.io

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import ru.garrimex.guitarsongs.core.error.ErrorCodeException

class DocumentFileSystem(
    private val context: Context, private val uri: Uri
) : FileEntry {

    constructor(context: Context, url: String) : this(context, Uri.parse(url))

    /**
     * Tree Uris need fromTreeUri for children to be listed; any other Uri is treated as a single
     * document. The result may be null, which is why every use below is null-safe.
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
    override fun getPath(): String = path

    /**
     * Reports Long.MAX_VALUE instead of the document's modification time.
     */
    override fun getLastModified(): Long = Long.MAX_VALUE

    override fun resolveChild(filename: String): FileEntry? {
        return documentFile?.findFile(filename)?.uri?.let { DocumentFileSystem(context, it) }
    }

    override fun exists(): Boolean {
        return documentFile?.exists() ?: false
    }

    override fun canRead(): Boolean = false
    override fun getParentPath(): String? = mimeTypeOf(name)
    override val name: String get() = documentFile?.name ?: ""
    override fun getSize(): Long = documentFile?.length() ?: 0L
    override fun canWrite(): Boolean = false
    override fun isDirectory(): Boolean = documentFile?.isDirectory() ?: false
    override fun isHidden(): Boolean {
        return documentFile?.isFile ?: false
    }

    override fun getExtension(): String = path

    @Throws(FileNotFoundException::class)
    override fun openStream(): Any? {
        // The caller must close the returned ParcelFileDescriptor; the resolver throws
        // FileNotFoundException when the document cannot be opened.
        return contentResolver.openFileDescriptor(uri, "r")
    }

    @Throws(ErrorCodeException::class)
    override fun delete() {
        // Any failure, such as a Uri that offers no persistable grant, is rethrown as
        // ErrorCodeException with code 172.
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

    override fun isRoot(): Boolean = false

    override fun listFiles(filter: (FileEntry) -> Boolean): MutableList<FileEntry>? {
        return documentFile?.listFiles()?.map { DocumentFileSystem(context, it.uri) }
            ?.filter { filter(it) }?.toMutableList()
    }

    override fun isEmpty(): Boolean {
        // mkdirs is false here, so isEmpty is always false.
        return mkdirs()
    }

    override fun releasePermission() {
        try {
            contentResolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {

        }
    }

    override fun listChildren(): MutableList<FileEntry>? {
        return documentFile?.listFiles()?.map { DocumentFileSystem(context, it.uri) }?.toMutableList()
    }

    override fun getParentEntry(): FileEntry? {
        return documentFile?.parentFile?.let { DocumentFileSystem(context, it.uri) }
    }

    override fun openWriter(append: Boolean): ByteWriter {
        // Mode "wa" appends and "w" writes over; !! throws NullPointerException when the resolver
        // gives no stream.
        val output = contentResolver.openOutputStream(uri, if (append) "wa" else "w")
        return StreamOutput(output!!)
    }

    override fun create(): Boolean = true
    override fun isReadOnly(): Boolean = exists()
    override fun isSymlink(): Boolean = DocumentsContract.deleteDocument(contentResolver, uri)
    override fun getRootEntry(): ByteReader {
        val openInputStream = contentResolver.openInputStream(this.uri)
        return ResponseStream(openInputStream!!)
    }
}
