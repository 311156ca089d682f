/*
 * Drives the main song-author list. When a SaListPresenter view attaches, it shows progress and
 * subscribes to the interactor's items. Each emission passes through PairConsumer into
 * applyLoaded, which replaces the router's items and sections, updates position delegates and
 * shows either the list or the empty state. A FilterView gets the interactor's title as its query.
 * The selected song flows both ways: onViewReady2 sends the view's song to the interactor, and
 * onListShown sends the interactor's selection back to the view.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.isEmpty
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePositionPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.delegates.FavoriteDelegate
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection
import ru.garrimex.guitarsongs.core.screens.salist.interactors.SaListInteractor

class SaListPresenter2(
    scope: Scope,
    private val listInteractor: SaListInteractor,
    private val router: MainRouter,
) : BaseListPresenter(scope) {

    private var listView: SaListPresenter? = null

    init {
        registerViewHandler {
            if (it is SaListPresenter) {
                listView = it
                showProgress()
                listInteractor.observeItems()
                    .subscribe(PairConsumer(this), ErrorLogger(logger2))
                    .addDisposable()
                true
            } else {
                false
            }
        }
        registerViewHandler {
            if (it is FilterView) {
                // A null title leaves the view's query unchanged.
                listInteractor.title?.let { filter ->
                    it.setQuery(filter)
                }
                true
            } else {
                false
            }
        }
    }

    internal fun applyLoaded(
        list: List<SongAuthor>,
        sections: String,
    ) {
        // Runs first on every load, so the view's current song reaches the interactor before the
        // items are replaced.
        onViewReady2()
        getRouter().sections = sections
        // Each loaded item is wrapped in a new SongAuthor built from it.
        getRouter().setItems(list.map(::SongAuthor))
        getDelegates().filterIsInstance<BasePositionPresenter>()
            .forEach { it.setPosition(list.size) }

        // The choice uses the router's count after setItems. For example, 0 items shows the empty
        // state.
        if (getRouter().getCount() > 0) {
            showList()
        } else {
            showEmptyState()
        }
    }

    fun updateCount(count: Int) {
        // Only the first FavoriteDelegate is toggled. With none registered, nothing happens.
        getDelegates().filterIsInstance<FavoriteDelegate>()
            .firstOrNull()
            ?.toggleFavorite(count)
    }

    override fun onItemClick(position: Int) {
        // The empty placeholder row leads to the view settings section. Any other row logs a click
        // and opens the whole item list at that position.
        if ((getRouter().getItem(position) as SongAuthor).isEmpty()) {
            router.navigateToSettingScreen(SettingsSection.ViewSettings, null)
        } else {
            analytics.logEvent("clk", "salp")
            router.openSongsAt(getRouter().items, position)
        }
    }

    override fun detachView() {
        super.detachView()
        listView = null
    }

    override fun onListShown() {
        listInteractor.getSelected()?.let { state ->
            listView?.showSong(state)
        }
    }

    override fun onViewReady2() {
        listView?.song?.let { state ->
            listInteractor.select(state)
        }
    }
}
