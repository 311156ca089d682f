/*
 * Wraps a MediaStore audio media cursor as a closable iterator of MediaRecord values, one record
 * per row that has an artist. Column indexes are looked up once at construction. The cursor must
 * therefore project _ID, ARTIST, TITLE and SIZE, or construction throws.
 */
package ru.garrimex.io.utils

import android.content.ContentUris
import android.database.Cursor
import android.provider.MediaStore
import java.io.Closeable
import ru.garrimex.io.MediaRecord
import ru.garrimex.io.decoded

internal class SongCursor(private val cursor: Cursor) : AbstractIterator<MediaRecord>(), Closeable {
    private val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
    private val artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
    private val titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
    private val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)

    override fun computeNext() {
        if (cursor.moveToNext() == false) {
            done()
            return
        }
        val id = cursor.getLong(idColumn)
        val artist = cursor.getString(artistColumn)
        // Rows without an artist are skipped
        if (artist == null) {
            // The recursive call moves on to the next row. The skip ends either at a row with an
            // artist or at done() when the rows run out.
            computeNext()
            return
        }
        val name = cursor.getString(titleColumn)
        val size = cursor.getLong(sizeColumn)
        val contentUri = ContentUris.withAppendedId(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id,
        )
        val decodedUri = contentUri.decoded
        setNext(MediaRecord(id, name, artist, size, decodedUri))
    }

    override fun close() {
        cursor.close()
    }
}
