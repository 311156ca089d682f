/*
 * Lets the song text screen add the song being shown to a playlist. When a view attaches, it
 * subscribes to the playback events and remembers the SongAuthor of each GsSongData event. Any
 * other kind of SongData resets it to null, and errors go to analytics. onResume marks the
 * AddToPlaylist menu action, and isFeatureAvailable handles that action with the remembered song.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongsInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseAddToPlaylistPresenter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class SongTextAddToPlaylistPresenter(scope: Scope, private val loadSongInteractor: PlaybackInteractor, interactor: SongsInteractor) : BaseAddToPlaylistPresenter(scope, interactor) {
    private var currentSong: SongAuthor? = null

    init {
        registerViewHandler { view: BaseView ->
            loadSongInteractor.playbackEvents.subscribe({ songData ->
                currentSong = (songData as? SongData.GsSongData)?.sa
            }, { e -> analytics.logException("ATPAct", e) }).addDisposable(); true
        }
    }

    override fun onResume() {
        super.onResume()
        currentView?.setSortOrder(MenuAction.AddToPlaylist, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean = when (action) {
        // If no GsSongData has arrived yet, this returns false and adds nothing. Otherwise a new
        // SongAuthor built from the current one goes to addToPlaylist as a one-element list, and
        // the action counts as handled.
        MenuAction.AddToPlaylist -> currentSong?.let { addToPlaylist(listOf(SongAuthor(it))); true } ?: false
        else -> super.isFeatureAvailable(action)
    }
}
