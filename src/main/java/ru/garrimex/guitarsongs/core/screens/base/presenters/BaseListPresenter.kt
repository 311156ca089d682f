/*
 * Base for list screens built from delegate presenters: it keeps the attached SongsView, switches
 * which of the list, no-data text and progress is visible, and forwards item clicks to
 * PositionPresenter delegates. Subclasses hook in through onViewReady2 after a selection is
 * cleared and through onListShown after the list is shown.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.ListState
import ru.garrimex.guitarsongs.core.screens.base.SongsView

abstract class BaseListPresenter(
    scope: Scope
) : CompositePresenter(scope), ComposedPresenter {
    private var view: SongsView? = null
    /**
     * Same instance for the presenter's whole life, and getRouter exposes it.
     */
    private val selection: ItemList = ItemList()

    override fun getRouter(): ItemList {
        return selection
    }

    init {
        registerViewHandler(this) {
            if (it is SongsView) {
                view = it
                true
            } else {
                false
            }
        }
    }

    override fun clearSelection() {
        super.clearSelection()
        onViewReady2()
    }

    override fun updateSongs(positions: List<Int>) {
        // An empty position list clears the view instead of reaching the base.
        if (positions.isEmpty()) {
            view?.clearList()
        } else {
            super.updateSongs(positions)
        }
    }

    override fun onItemClick(position: Int) {
        getDelegates().filterIsInstance<PositionPresenter>().forEach { it.onItemClick(position) }
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    protected open fun onViewReady2() {
    }

    override fun onItemLongClick(position: Int) {
        val v = view
        // Returns when no view is attached or when the view reports no items.
        if (v?.hasItems() != true) {
            return
        }
        v.setPage(position)
        v.hideProgress()
    }


    protected fun showList() {
        val v = view ?: return
        // Calls the view's own showEmptyState, not this class's, before making the list the only
        // visible state.
        v.showEmptyState()
        v.setListState(ListState.List, true)
        v.setListState(ListState.NoDataText, false)
        v.setListState(ListState.Progress, false)
        onListShown()
    }


    protected open fun onListShown() {}

    /**
     * Each of these helpers leaves exactly one of the three list states visible.
     */
    protected fun showEmptyState() {
        val v = view ?: return
        v.setListState(ListState.List, false)
        v.setListState(ListState.NoDataText, true)
        v.setListState(ListState.Progress, false)
    }

    protected fun showProgress() {
        val v = view ?: return
        v.setListState(ListState.List, false)
        v.setListState(ListState.NoDataText, false)
        v.setListState(ListState.Progress, true)
    }
}
