/*
 * Content provider that shares one file with other apps. Every URI is answered from the same file
 * from fragmentFile, with the MIME type and display name taken from AppSettings. Both dependencies
 * are injected lazily through Koin, so they are resolved on first use, not in onCreate. Only reads
 * are supported: delete, insert and update change nothing. query reports the name and size, and
 * openFile hands out a read-only descriptor.
 */
package ru.garrimex.guitarsongs.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns

import java.io.FileNotFoundException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.entities.SongSourceType
import ru.garrimex.guitarsongs.core.fragmentFile
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.io.FileSystem

class DbContentProvider : ContentProvider(), KoinComponent {

    private val gsContext: DeviceEnvironment by inject()
    private val repository: AppSettings by inject()

    override fun getType(uri: Uri): String? {
        // The type depends only on the current shareType, never on the uri; a Link type throws
        // IllegalStateException via error.
        return when (repository.shareType) {
            SongSourceType.GuitarSongs -> "text/plain"
            SongSourceType.Link -> error("Never happens")
            SongSourceType.Pdf -> "application/pdf"
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun onCreate() = true

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        // Any mode other than exactly "r", for example "rw" or "w", yields null.
        if (mode != "r") return null
        // A descriptor is opened only when fragmentFile is a FileSystem with a non-null file;
        // otherwise the result is null.
        return (gsContext.fragmentFile() as? FileSystem)?.file?.let {
            ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY)
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        // Any exception while building the row, including from fragmentFile, returns a null cursor
        // instead of propagating.
        try {
            // The projection is ignored; the single row always has these two OpenableColumns.
            val mCursor = MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            val file = gsContext.fragmentFile()
            mCursor.newRow()
                .add(OpenableColumns.DISPLAY_NAME, repository.shareFilename)
                .add(OpenableColumns.SIZE, file.size)
            return mCursor
        } catch (ex: Exception) {
            return null
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
