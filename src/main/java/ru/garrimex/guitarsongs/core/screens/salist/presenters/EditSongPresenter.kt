/*
 * Handles the EditSong action on a sectioned song list. When exactly one row is selected, it
 * duplicates that row's song through SongDuplicateInteractor and opens the result in the add-song
 * screen. As the selection changes, editing is enabled only for a single row that is not the empty
 * placeholder. The SongsView captured by the view handler is used to clear the list and is dropped
 * on detach.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SongDuplicateInteractor

class EditSongPresenter(
    scope: Scope,
    private val dataSource: SectionedList,
    private val duplicateInteractor: SongDuplicateInteractor,
    private val router: MainRouter,
) : BasePresenter2(scope) {
    private var view: SongsView? = null

    init {
        // Keeps the view only when it is a SongsView and returns false for any other view.
        registerViewHandler { view ->
            if (view is SongsView) {
                this.view = view
                true
            } else {
                false
            }
        }
    }

    private fun openSong(fullSa: SongAuthor) {
        router.openSongAdd(fullSa)
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)
        if (action == ItemAction.EditSong && positions.size == 1) {
            // The list is cleared before the duplicate is emitted, and the song is opened later
            // from the subscription callback. The selected item must be a SongAuthor, or the cast
            // throws.
            view?.clearList()
            duplicateInteractor.duplicateSong(dataSource.getItem(positions[0]) as SongAuthor)
                .subscribe { openSong(it) }
            logger2.logUsage("AuthLF", "save_to_file")
        }
    }

    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        val updatePosition =
            if (positions.size != 1 || dataSource.getItem(positions[0]) == SongAuthor.getEmpty()) -1 else 0
        currentView?.setFilterType(ItemAction.EditSong, updatePosition != -1)
    }

    override fun detachView() {
        super.detachView()
        view = null
    }
}
