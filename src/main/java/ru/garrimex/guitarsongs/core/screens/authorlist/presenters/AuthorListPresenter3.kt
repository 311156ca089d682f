/*
 * Presenter for the author list that restores selected items and keeps the restore filter in step
 * with the selection. A restore action looks up each selected position's SongHolder info, saves it
 * through the interactor, clears the view at once, and redraws with the remembered positions once
 * the save reports success. A failed save shows an error on the view instead. The SongsView is
 * taken from the handler registered in init and dropped on detachView, so every view call is
 * skipped while no view is attached.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.SongHolder
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.ListState
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.SongsView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2

class AuthorListPresenter3 (scope: Scope, private val dataSource: SectionedList): BasePresenter2(scope) {
    private var view: SongsView? = null

    /**
     * Set by a restore request and read once the save completes, then reset so a later refresh
     * does not reuse old positions.
     */
    private var selectedPositions: List<Int> = listOf()

    init {
        registerViewHandler {
            // Returning true claims only SongsView instances, and other views are left for other
            // handlers.
            if (it is SongsView) {
                view = it
                true
            } else false
        }
    }

    /*
    Удачно считано
     */
    private fun onLoaded(bundle: IntentBundle) {
        refreshState()
    }

    /*
    Ошибка при выполнении опреации
     */
    private fun showError(error: Exception) {
        view?.let { ScreenMessages.showError(it, resources, error, true) }
    }

    /*
    Обновление состояния списка
    */
    private fun refreshState() {
        // The positions are handed to the view before being cleared, so this order matters.
        view?.showSongs(selectedPositions)
        selectedPositions = listOf()
        // With an empty data source the list is hidden and the no-data text is shown.
        if (dataSource.count == 0) {
            view?.setListState(ListState.List, false)
            view?.setListState(ListState.NoDataText, true)
        }
    }

    /*
    Обработка действия над выделенными
     */
    override fun setSongs(action: ItemAction, positions: List<Int>) {
        // Runs only when called and throws ClassCastException if an item is not a SongHolder.
        val getList = {
            positions.map {
                (dataSource.getItem(it) as SongHolder).info
            }
        }
        super.setSongs(action, positions)
        when(action) {
            ItemAction.RestoreItems -> {
                selectedPositions = positions
                val items = getList()
                (interactor.saveAll(items) as Single<IntentBundle>).subscribe(::onLoaded, ::showError)
                view?.clearList()
                logUsage(logger2, "AuthLF", "restore")
            }
            else -> {}
        }
    }

    /*
    Изменить состояние списка авторов
     */
    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        // Positions [2, 5] with both items hidden find nothing, so the flag is true; if 5 is not
        // hidden, 5 is returned and it is false. An empty selection or a null item also counts,
        // giving true and false respectively.
        positions.firstOrNull { (dataSource.getItem(it) as SongHolder?)?.info?.isHidden != true }.also {
            currentView?.setFilterType(ItemAction.RestoreItems, it == null)
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
    }
}
