package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.interactors.ScreenItemUpdater
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData2

class FavouritePresenter(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val interactor: ScreenItemUpdater
) : BasePresenter2(scope) {

    private var currentSongEntry: SongAuthor? = null

    init {
        // Every view is accepted, and each registration adds another playback subscription;
        // non-song events reset the entry to null.
        registerViewHandler {
            addDisposable(loadSongInteractor.playbackEvents.subscribe(
                {
                    currentSongEntry = (it as? SongData2.GsSongData)?.song?.copy()
                },
                { logException(analytics, "UFSA", it) }
            ))
            true
        }
    }

    override fun onStart() {
        super.onStart();
        val song = currentSongEntry?.song
        // Exactly one of add or remove is shown, matching the favourite flag; both hide without a
        // song or when repository.isPro is true.
        if (song != null && !repository.isPro) {
            val isFavourite = song.sed.isFavourite
            view?.setSortOrder(MenuAction.AppendToFav, !isFavourite)
            view?.setSortOrder(MenuAction.RemoveFromFav, isFavourite)
        } else {
            view?.setSortOrder(MenuAction.AppendToFav, false)
            view?.setSortOrder(MenuAction.RemoveFromFav, false)
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        // The logger is read once here, so the save callbacks use the value current when the
        // action ran.
        val logger = logger
        when(action) {
            MenuAction.AppendToFav -> {
                // True means the save was started; the local flag changes only after saveItem
                // completes. The song guid must be non-null here.
                currentSongEntry?.song?.let { song ->
                    interactor.saveItem(song.guid!!, true)
                            .subscribe {
                                song.sed.setFavourite(true)
                                logUsage(logger, "S", "append_to_favourites")
                            }
                    return true
                }
                return false
            }
            MenuAction.RemoveFromFav -> {
                // Same as adding, with the flag cleared once the save completes.
                currentSongEntry?.song?.let { song ->
                    interactor.saveItem(song.guid!!, false)
                            .subscribe {
                                song.sed.setFavourite(false)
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
