/*
 * Reacts to every song event from PlaybackInteractor. For a GsSongData that carries a song, it
 * logs an analytics event, calls deleteSong on the SongDeleteInteractor, sets the view's query to
 * the song name and shows the error dialog.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.addListener
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.ErrorView
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData.GsSongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongDeleteInteractor

internal class SongTitlePresenter(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val songTextInteractor: SongDeleteInteractor?
) : BasePresenter2(scope) {
    init {
        // The handler accepts any view without a type check, and each call opens another
        // subscription.
        registerViewHandler {
            loadSongInteractor.playbackEvents.subscribe({ data ->
                val song = (data as? GsSongData)?.sa
                updateTitle(song)
            }, {
                    e -> analytics.logException("CSPD", e)
            }).addDisposable()
            return@registerViewHandler true
        }
    }

    private fun updateTitle(song: SongAuthor?) {
        // Events without a song, or a SongAuthor whose song is null, leave the view untouched.
        song?.song?.let {
            // The logged value is the song guid and name joined by " - ".
            analytics.logEvent("song", "${it.guid} - ${it.name}")

            // With a null interactor the delete call is skipped, but the query and dialog updates
            // still run.
            songTextInteractor?.deleteSong(song)?.let { addListener(it) }
            currentView?.setQuery(song.name)
            currentView?.showErrorDialog()
        }
    }

}
