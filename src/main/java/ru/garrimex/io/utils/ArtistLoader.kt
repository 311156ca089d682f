/*
 * Loads artist rows from the external MediaStore artists table through ArtistCursor. It can load
 * every artist, or one artist matched by the numeric id at the end of a content URL. A null cursor
 * from the resolver yields an empty list or null instead of an error. Both loaders close their
 * cursor through use once reading ends.
 */
package ru.garrimex.io.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.io.ArtistRecord
import ru.garrimex.platform.toContext

fun ContentResolver.getArtists(): List<ArtistRecord> {
    val cursor = queryArtists(this) ?: return emptyList()
    val result = mutableListOf<ArtistRecord>()
    ArtistCursor(cursor).use {
        while (it.hasNext()) result.add(it.next())
    }
    return result
}

private fun queryArtists(resolver: ContentResolver): Cursor? =
    resolver.query(
        MediaStore.Audio.Artists.getContentUri("external"),
        arrayOf(
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        ),
        null,
        null,
        null,
    )

fun ContentResolver.getArtist(url: String): ArtistRecord? {
    // parseId reads the last path segment as a number, so ".../artists/42" gives 42; a non-numeric
    // ending throws NumberFormatException.
    val id = ContentUris.parseId(Uri.parse(url))
    val cursor = query(
        MediaStore.Audio.Artists.getContentUri("external"),
        arrayOf(
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
        ),
        MediaStore.Audio.Artists._ID + "=?",
        arrayOf(id.toString()),
        null,
    ) ?: return null
    return ArtistCursor(cursor).use { if (it.hasNext()) it.next() else null }
}

/**
 * An empty url returns null without touching the resolver; any other url is looked up through the
 * context's ContentResolver.
 */
fun DeviceEnvironment.getArtistByUrl(url: String): ArtistRecord? =
    if (url.isEmpty()) {
        null
    } else {
        val resolver = toContext().contentResolver
        resolver.getArtist(url)
    }
