/*
 * Turns a FolderLoader's song stream into a list of names for the list-screen interface.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors

import ru.garrimex.concurrency.map
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenInteractor
import ru.garrimex.guitarsongs.core.screens.playlist.interactors.FolderLoader

class SongTitlesInteractor(
    private val interactor: FolderLoader
) : KoinAware, ScreenInteractor {

    private fun toSongTitles(items: List<Playlist>): Pair<List<String>, String> {
        return Pair(items.map { it.name }, "")
    }

    /**
     * songsObservable is cast unchecked to a stream of playlists. Names keep the source order, so
     * playlists "X" and "Y" give (["X", "Y"], "").
     */
    @Suppress("UNCHECKED_CAST")
    override fun observeItems(): Observable<Pair<List<String>, String>> {
        return (interactor.songsObservable as Observable<List<Playlist>>).map { toSongTitles(it) }
    }

}
