/*
 * Presents one folder's playlist. When a PlaylistPresenter view attaches, it shows progress and
 * subscribes to the loader's stream. Each emitted list replaces the router's items and sections
 * and switches between list and empty state. While PlaylistPresenter3 is in sort mode, a click
 * asks for a new position through the IDT text dialog instead of opening songs. The dialog is held
 * from select until input starts or the view detaches.
 */
package ru.garrimex.guitarsongs.core.screens.playlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePositionPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.delegates.FavoriteDelegate
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView
import ru.garrimex.guitarsongs.core.screens.playlist.interactors.FolderLoader
import ru.garrimex.platform.showToast

class PlaylistPresenter2(
    scope: Scope,
    private val loader: FolderLoader,
    private val router: MainRouter
) : BaseListPresenter(scope), TextInputHandler {

    companion object {
        /**
         * Tag of the position-input dialog; select and showTagsDialog match on it.
         */
        private const val IDT = "PlP.IDT"
    }

    private var playlistView: PlaylistPresenter? = null
    private var dialog: TextInputView? = null
    /**
     * Index clicked in sort mode, read later when a number is submitted; starts at 0.
     */
    private var selectedPosition = 0

    /**
     * Prepends the dialog tag to the base items, e.g. base ["a"] gives [IDT, "a"].
     */
    override fun getItems(): List<String> =
        ArrayList<String>().apply {
            add(IDT)
            addAll(super.getItems())
        }

    init {
        // Returning true claims the view; the stream subscription is kept through addDisposable.
        registerViewHandler { view ->
            if (view is PlaylistPresenter) {
                playlistView = view
                showProgress()
                loader.songsObservable.subscribe(
                    ListCallback(), ErrorCallback()
                ).addDisposable()
                true
            } else
                false
        }
        registerViewHandler { view ->
            if (view is FilterView) {
                view.setQuery(loader.title)
                true
            } else
                false
        }
    }

    override fun onItemClick(position: Int) {
        // In sort mode the click only records the position and asks for a target number.
        if(hasPlayingItem()) {
            selectedPosition = position
            playlistView?.showTagsDialog(
                IDT,
                resources.positionDialogTitle(),
                setOf(InputKind.CLASS_NUMBER),
                ""
            )
        }
        else {
            // Every router item is cast to Playlist, so the router must hold only Playlist items
            // here.
            val songs = getRouter().items.map { (it as Playlist).toSongAuthor() }
            analytics.logEvent("clk", "pp")
            router.openSongsAt(songs, position)
        }
    }

    override fun isEmpty2(): Boolean {
        // An open position dialog makes the presenter report non-empty even with no other content.
        return dialog != null || super.isEmpty2()
    }

    override fun detachView() {
        super.detachView()
        playlistView = null
        // Unhooking the dialog stops it from calling back into a presenter that no longer has a
        // view.
        dismissDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        // Only the IDT dialog that is a TextInputView gets this presenter as its handler; other
        // tags just pass to the base class.
        if (tag == IDT && dialogView is TextInputView) {
            dialog = dialogView
            dialogView.setInputHandler(this)
        }
    }

    /**
     * Starting input drops the dialog reference, so isEmpty2 stops counting it.
     */
    override fun onInputStarted(dialog: TextInputView) {
        dismissDialog()
    }

    private fun dismissDialog() {
        dialog?.setInputHandler(null)
        dialog = null
    }

    override fun onInputSubmitted(dialog: TextInputView, text: String) {
        // Input is 1-based: with 5 items, "3" moves selectedPosition to index 2, while "6" gives
        // index 5 and a toast. Non-numeric text is ignored silently.
        val newPosition = text.toIntOrNull()
        if(newPosition != null) {
            val index = newPosition - 1
            if(index >= 0 && index < getRouter().getCount()) {
                getRouter().move(
                    selectedPosition,
                    index
                )
                playlistView?.showEmptyState()
            } else
                playlistView?.showToast(resources.invalidPositionMessage())
        }
    }

    override fun onItemLongClick(position: Int) {
        // Long clicks are swallowed in sort mode.
        if(hasPlayingItem())
            return
        super.onItemLongClick(position)
    }

    fun onDelegatePositionChanged(position: Int) {
        if(hasPlayingItem())
            return
        // Outside sort mode, toggles the favorite on the first FavoriteDelegate, if any.
        getDelegates().filterIsInstance<FavoriteDelegate>().firstOrNull()?.toggleFavorite(position)
    }

    private fun hasPlayingItem(): Boolean {
        // With no PlaylistPresenter3 delegate, sort mode counts as off.
        return getDelegates().filterIsInstance<PlaylistPresenter3>().firstOrNull()?.isSortMode ?: false
    }

    private fun setSongs(list: List<Playlist>) {
        // Section keys are computed from the new list and assigned before the items are set.
        val s = SectionIndexBuilder.getSectionKeys(list)
        getRouter().sections = s
        getRouter().setItems(list)
        // Every BasePositionPresenter delegate is given the list size.
        getDelegates().filterIsInstance<BasePositionPresenter>().forEach {
            it.setPosition(list.size)
        }
        if (getRouter().getCount() > 0) {
            showList()
        } else {
            showEmptyState()
        }
    }

    private inner class ListCallback : (List<Playlist>) -> Unit {
        override fun invoke(list: List<Playlist>) {
            setSongs(list)
        }
    }

    private inner class ErrorCallback : (Exception) -> Unit {
        override fun invoke(e: Exception) {
            // Load errors are logged; the list keeps what it last showed and the progress is hidden.
            analytics.logException("PPres", e)
            if (getRouter().getCount() > 0) {
                showList()
            } else {
                showEmptyState()
            }
        }
    }
}
