/*
 * Queries external MediaStore audio and turns the rows into MediaRecord values through SongCursor,
 * which drops rows that have no artist. Callers can fetch one song by the id in a content URL, or
 * list an artist's music sorted by title with near-duplicates removed. They can also scan all
 * songs for the first record a predicate accepts. When the resolver returns a null cursor, the
 * result is null or an empty list.
 */
package ru.garrimex.io.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import ru.garrimex.collections.MultiValueMap
import ru.garrimex.io.ArtistRecord
import ru.garrimex.io.MediaRecord

private fun queryAllSongs(resolver: ContentResolver): Cursor? =
    resolver.query(
        MediaStore.Audio.Media.getContentUri("external"),
        arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
        ),
        null,
        null,
        null,
    )

/**
 * Keeps only rows flagged as music with a positive duration for the given artist id, ordered by
 * TITLE. The id is passed as a bound selection argument.
 */
private fun querySongsByArtist(resolver: ContentResolver, artistRecord: ArtistRecord): Cursor? =
    resolver.query(
        MediaStore.Audio.Media.getContentUri("external"),
        arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
        ),
        MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DURATION +
                ">0 AND " + MediaStore.Audio.Media.ARTIST_ID + "=?",
        arrayOf(artistRecord.id.toString()),
        MediaStore.Audio.Media.TITLE,
    )

fun ContentResolver.getSong(url: String): MediaRecord? {
    val id = ContentUris.parseId(Uri.parse(url))
    val cursor = query(
        MediaStore.Audio.Media.getContentUri("external"),
        arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.SIZE,
        ),
        MediaStore.Audio.Media._ID + "=?",
        arrayOf(id.toString()),
        null,
    ) ?: return null
    return SongCursor(cursor).use { if (it.hasNext()) it.next() else null }
}

fun ContentResolver.getSongsByArtist(artistRecord: ArtistRecord): List<MediaRecord> {
    val cursor = querySongsByArtist(this, artistRecord) ?: return emptyList()
    val result = mutableListOf<MediaRecord>()
    // Songs already seen, keyed by size, to drop duplicates with the same title and artist
    val memCache: MultiValueMap<Long, MediaRecord> = MultiValueMap()
    SongCursor(cursor).use { songCursor ->
        while (songCursor.hasNext()) {
            val song = songCursor.next()
            var addIt = true
            // A song counts as a duplicate only if an earlier kept song has the same size, title
            // and artist. For example, if two 4 MB files by one artist are both titled "Intro",
            // only the first is kept. A third "Intro" with a different size is kept too.
            for (prev in memCache.get(song.size)) {
                if (prev.title == song.title && prev.artist == song.artist) {
                    addIt = false
                    break
                }
            }
            if (addIt) {
                result.add(song)
                memCache.put(song.size, song)
            }
        }
    }
    return result
}

fun ContentResolver.findSong(block : (MediaRecord) -> Boolean): MediaRecord? {
    val cursor = queryAllSongs(this) ?: return null
    val sc = SongCursor(cursor)
    // Reads rows lazily and stops at the first record that block accepts, giving null when none
    // does.
    val find = sc.asSequence().find(block);
    sc.close();
    return find
}
