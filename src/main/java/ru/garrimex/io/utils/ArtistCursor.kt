/*
 * Adapts a MediaStore artists cursor into a closable iterator of ArtistRecord values. Column
 * indexes are resolved once, when the object is built. Each computeNext call then advances the
 * cursor by one row and builds one record. Closing the iterator closes the underlying cursor.
 */
package ru.garrimex.io.utils

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import java.io.Closeable
import ru.garrimex.io.ArtistRecord
import ru.garrimex.io.decoded

internal class ArtistCursor(private val cursor: Cursor) : AbstractIterator<ArtistRecord>(), Closeable {
    /**
     * Construction throws IllegalArgumentException if the cursor's projection lacks any of these
     * four columns.
     */
    private val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID)
    private val artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)
    private val albumsColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS)
    private val tracksColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS)

    override fun computeNext() {
        if (!cursor.moveToNext()) {
            done()
            return
        }
        val id = cursor.getLong(idColumn)
        val artist = cursor.getString(artistColumn)
        val numberOfAlbums = cursor.getInt(albumsColumn)
        val numberOfTracks = cursor.getInt(tracksColumn)
        val contentUri = ContentUris.withAppendedId(
            MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, id,
        )
        val decodedUri = contentUri.decoded
        setNext(ArtistRecord(id, artist, numberOfAlbums, numberOfTracks, decodedUri))
    }

    override fun close() {
        cursor.close()
    }
}
