/*
 * Adapts a PlaybackInteractor to the list-screen interface by turning each playback event into a
 * list of song-author pairs paired with an empty string.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import ru.garrimex.concurrency.map
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor

class SongDataListInteractor(
    private val interactor: PlaybackInteractor
) : KoinAware, ScreenInteractor {

    /**
     * Only GsSongData carries a SongAuthor, so it gives a one-item list. PdfSongData and ErrorData
     * give an empty list.
     */
    private fun toSongList(data: SongData): Pair<List<SongAuthor>, String> {
        val songData = (data as? SongData.GsSongData)?.sa
        return Pair(
            if (songData == null) emptyList() else listOf(songData),
            ""
        )
    }

    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>> {
        return interactor.getPlaybackEvents().map { toSongList(it) }
    }

}
