/*
 * Looks up audio through the device's ContentResolver. findAudioMedia matches by exact title and
 * artist, falls back to the title alone, and returns the decoded URI of the hit or "". The other
 * two public methods list the artists and the tracks of one artist.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import android.content.ContentResolver
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.io.ArtistRecord
import ru.garrimex.io.MediaRecord
import ru.garrimex.io.utils.findSong
import ru.garrimex.io.utils.getArtists
import ru.garrimex.io.utils.getSongsByArtist
import ru.garrimex.platform.obtainContentResolver

class AudioLinkLoader(
    private val analytics: AnalyticsLogger
) {

    fun findAudioMedia(
        gsContext: DeviceEnvironment,
        sa: SongAuthor
    ): String {
        debug(analytics.logger, "AutoLinkLoader: findAudioMedia(${sa.name})")
        val song = sa.song ?: return ""
        val artist = sa.getAuthor()?.name ?: return ""
        val resolver = gsContext.obtainContentResolver()
        return queryAudioMedia(resolver, song.name, artist)
            ?: queryAudioMedia(resolver, song.name, null)
            ?: ""
    }

    fun getAudioFiles(gsContext: DeviceEnvironment): List<ArtistRecord> {
        return gsContext.obtainContentResolver().getArtists()
    }

    fun getArtistFiles(gsContext: DeviceEnvironment, artistRecord: ArtistRecord): List<MediaRecord> {
        return gsContext.obtainContentResolver().getSongsByArtist(artistRecord)
    }

    /**
     * Yields null when findSong returns no record or the record has no URI, which lets
     * findAudioMedia chain its fallbacks with ?:.
     */
    private fun queryAudioMedia(resolver: ContentResolver, songName: String, authorName: String?): String? {
        return resolver.findSong { mediaRecord ->
            matchesMedia(authorName, songName, mediaRecord)
        }?.uri?.decode()
    }

    /**
     * Comparisons use plain string equality, so they are exact and case-sensitive. With a null
     * authorName the artist check is dropped, and a track by any artist with the same title
     * matches.
     */
    private fun matchesMedia(authorName: String?, songName: String?, mediaRecord: MediaRecord) =
        if (authorName != null) {
            mediaRecord.title == songName && mediaRecord.artist == authorName
        } else {
            mediaRecord.title == songName
        }

}
