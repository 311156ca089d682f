/*
 * Tracks the song delivered by the playback interactor and uses it to drive the add-to-favourites
 * and remove-from-favourites menu actions. Each attached view starts a subscription whose events
 * replace currentSongEntry. onStart then passes per-action flags to setSortOrder from that song's
 * favourite state. isFeatureAvailable saves the new flag through the item updater and mirrors it
 * on the song once the save completes.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenItemUpdater
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class FavouritePresenter(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val itemUpdater: ScreenItemUpdater
) : BasePresenter2(scope) {

    /**
     * Set from playback events; any event other than SongData.GsSongData resets it to null, which
     * turns off both actions.
     */
    private var currentSongEntry: SongAuthor? = null

    init {
        // The handler returns true for every view, and addDisposable ties its subscription to the
        // presenter's disposables.
        registerViewHandler {
            loadSongInteractor.playbackEvents.subscribe(
                {
                    currentSongEntry = (it as? SongData.GsSongData)?.sa?.copy()
                },
                { analytics.logException("UFSA", it) }
            ).addDisposable()
            true
        }
    }

    override fun onStart() {
        super.onStart();
        val song = currentSongEntry?.song
        // Exactly one of add or remove is shown, matching the favourite flag; both hide without a
        // song or when settings.isTv is true.
        if (song != null && !settings.isTv) {
            val isFavourite = song.sed.isFav
            currentView?.setSortOrder(MenuAction.AppendToFav, !isFavourite)
            currentView?.setSortOrder(MenuAction.RemoveFromFav, isFavourite)
        } else {
            currentView?.setSortOrder(MenuAction.AppendToFav, false)
            currentView?.setSortOrder(MenuAction.RemoveFromFav, false)
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val logger = logger2
        when(action) {
            MenuAction.AppendToFav -> {
                // Returns true as soon as the save starts, before it completes. isFav and the
                // usage log change only in the completion callback, so the local flag follows the
                // stored one. guid must be non-null, since !! throws otherwise.
                currentSongEntry?.song?.let { song ->
                    itemUpdater.saveItem(song.guid!!, true)
                            .subscribe {
                                song.sed.isFav = true
                                logUsage(logger, "S", "append_to_favourites")
                            }
                    return true
                }
                // With no loaded song, the action is reported as not handled.
                return false
            }
            MenuAction.RemoveFromFav -> {
                currentSongEntry?.song?.let { song ->
                    itemUpdater.saveItem(song.guid!!, false)
                            .subscribe {
                                song.sed.isFav = false
                                logUsage(logger, "S", "remove_from_favourites")
                            }
                    return true
                }
                return false
            }
            else -> return super.isFeatureAvailable(action)
        }
    }

}
