/*
 * Handles the rate-song menu action and its two dialogs for the song delivered by the playback
 * interactor. A handler bound to SongTextEditView views subscribes to playback events and stores
 * the latest song. onStart sets the rate item's flag from that song, and isFeatureAvailable either
 * shows a not-available message or asks the view for the rating dialog. When select receives a
 * dialog by tag, the presenter keeps it and registers itself as its handler, which blocks a second
 * copy until clearDialogs runs. A chosen rating is written to the song and saved.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribeSimple
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.SongActionsRouter
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.dialogs.ListDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ListItemHandler
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.PlaybackInteractor
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongSaveInteractor

class SongTextPresenter2(
    scope: Scope,
    private val loadSongInteractor: PlaybackInteractor,
    private val saveInteractor: SongSaveInteractor,
    private val router: SongActionsRouter
) : BasePresenter2(scope), ItemSelectionListener, ListItemHandler {

    companion object {}

    init {
        // The fields set in this handler are declared below with null initializers, which run
        // after this init block. A call to the handler during construction would have its
        // assignments overwritten.
        registerViewHandler {
            if (it is SongTextEditView) {
                songTextView = it
                loadSongInteractor.playbackEvents.subscribe(
                    {
                        currentSongEntry = (it as? SongData.GsSongData)?.sa?.copy()
                    },
                    { analytics.logException("ESAct", it) }
                ).addDisposable()
                return@registerViewHandler true
            }
            return@registerViewHandler false
        }
    }

    private var songTextView: SongTextEditView? = null

    private var rateSongDialog: ListDialogView? = null
    private var notAvailableDialog: ItemDialogView? = null

    private var currentSongEntry: SongAuthor? = null

    /**
     * Unregisters this presenter from both dialogs before dropping them, so they stop calling back
     * and the show and rate guards open again.
     */
    private fun clearDialogs() {
        rateSongDialog?.setListHandler(null)
        rateSongDialog = null
        notAvailableDialog?.setSelectionListener(null)
        notAvailableDialog = null
    }

    private fun showNotAvailableDialog(): Boolean {
        // A notice already attached via select blocks another one. The method still returns true
        // when songTextView is null and nothing is shown.
        if (notAvailableDialog != null) return false
        songTextView?.let { DialogViewDefaults.showMessage(it, "ESA.NADT",
                title = resources.notAvailableTitle,
                message = resources.notAvailableMessage,
                positiveButton = resources.okButtonText,
                cancelable = true
        ) }
        return true
    }

    private fun rateSong(): Boolean {
        // Returns false while a rating dialog is attached or when no song is loaded; otherwise the
        // view gets the rating dialog tag and the song.
        if (rateSongDialog != null) return false
        val song = currentSongEntry?.song ?: return false
        songTextView?.updateLyrics("ESA.SRDT", song)
        logUsage(logger2, "U", "rate_song")
        return true
    }

    override fun onItemSelected(dialog: ListDialogView, song: Song, position: Int) {
        // Example: with myRating 3, position 3 returns without saving, position 4 stores 4, and
        // position 0 clears the rating; both of the latter save the whole song.
        if (song.sed.myRating == position) {
            return
        }
        if (position > 0) {
            song.sed.myRating = position
        } else {
            song.sed.clearMyRating()
        }
        saveInteractor.updateSong(song).subscribeSimple()
    }

    override fun onStart() {
        super.onStart();
        val song = currentSongEntry?.song
        // The rate item shows only for a loaded, ratable song when settings.isTv is false.
        if (song != null && !settings.isTv) {
            val isRatable = song.isSystem
            currentView?.setSortOrder(MenuAction.RateSong, isRatable)
        } else {
            currentView?.setSortOrder(MenuAction.RateSong, false)
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when(action) {
            MenuAction.RateSong -> {
                // Without song text the rating dialog is replaced by a "not available" notice
                if (settings.token.isEmpty()) {
                    showNotAvailableDialog()
                } else {
                    rateSong()
                }
            }
            else -> super.isFeatureAvailable(action)
        }
    }

    override fun onItemAdded(dialog: ItemDialogView) {
        router.onBack()
    }

    override fun onAttach(dialog: ListDialogView) {
        // When a list dialog attaches, the references to both tracked dialogs and their handlers
        // are dropped.
        clearDialogs()
    }

    override fun getItems(): MutableList<String> {
        // The tags this presenter passes to showMessage and updateLyrics, and matches in select,
        // come before the base list.
        val items = mutableListOf("ESA.NADT", "ESA.SRDT")
        items.addAll(super.getItems())
        return items
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        clearDialogs()
    }

    // True while one of this presenter's dialogs is shown
    override fun isEmpty2(): Boolean {
        return ((notAvailableDialog != null) || (rateSongDialog != null)) || super.isEmpty2()
    }

    override fun detachView() {
        // After the base detach, the view and the dialogs are released so none of them keeps
        // calling this presenter.
        super.detachView()
        songTextView = null
        clearDialogs()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        // Tag and dialog type must both match; any other pair is handled by super.select alone.
        // The stored field is what the guards in showNotAvailableDialog and rateSong check.
        if ((tag == "ESA.SRDT") && (dialogView is ListDialogView)) {
            rateSongDialog = dialogView
            dialogView.setListHandler(this)
        } else if ((tag == "ESA.NADT") && (dialogView is ItemDialogView)) {
            notAvailableDialog = dialogView
            dialogView.setSelectionListener(this)
        }
    }

}
