/*
 * Tracks the song that the PlaybackInteractor reports and offers a Properties menu action that
 * opens a report for it. Each attached view subscribes to playback events. The Properties item is
 * flagged through setSortOrder by whether the current song has a song. Choosing it routes to the
 * report and logs usage.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.SongActionsRouter
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class SongTextPresenter5(scope: Scope, private val loadSongInteractor: PlaybackInteractor, private val router: SongActionsRouter) : BasePresenter2(scope) {

    private var currentSong: SongAuthor? = null

    init {
        registerViewHandler { view ->
            val disposablePlaybackEvents = loadSongInteractor.playbackEvents.subscribe(
                {
                    // Any SongData other than GsSongData clears currentSong, so Properties turns
                    // off.
                    currentSong =  (it as? SongData.GsSongData)?.sa
                    currentView?.setSortOrder(MenuAction.Properties, currentSong?.song != null)
                },
                {
                    analytics.logException("GTSPA", it)
                }
            )
                // The subscription is handed to addDisposable, and the handler then claims every
                // view by returning true.
                disposablePlaybackEvents.addDisposable()
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // Applies the flag again from the last event received, whenever the presenter starts.
        currentView?.setSortOrder(MenuAction.Properties, currentSong?.song != null)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        if(action == MenuAction.Properties) {
            // With no current song the action returns false, with no routing and no usage log.
            router.openSongReport(currentSong ?: return false)
            logger2.logUsage("U", "songproperties")
            return true
        }
        return super.isFeatureAvailable(action)
    }

}
