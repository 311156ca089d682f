/*
 * Shows search results as a list and routes clicks on them. When a SearchScreenView attaches, the
 * presenter subscribes to the interactor's search and to its update stream. Lists from the search
 * are treated as still loading, while completion, errors and update lists are final. updateItems
 * copies every item into the shared router before picking the loading state to show. A click opens
 * settings, an author list built from the visible author rows, or the song list at the clicked
 * position.
 */
package ru.garrimex.guitarsongs.core.screens.search

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.isEmpty
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.delegates.FavoriteDelegate
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection
import ru.garrimex.platform.showToast

class SearchPresenter(scope: Scope,
                      private val searchInteractor: SearchInteractor,
                      private val searchRouter: MainRouter) : BaseListPresenter(scope) {


    private var searchView: SearchScreenView? = null

    private var savedViewState: VersionInfo? = null

    /**
     * The router gets the copied items even when no view is attached; only the visual state needs
     * a view. With isSealed false more results may come, so an empty list shows progress and a
     * non-empty one shows the list with a loading indicator. With isSealed true an empty list
     * shows the empty state.
     */
    private fun updateItems(list: List<SongAuthor>, isSealed: Boolean): Unit{
        val copy = ArrayList<SongAuthor>(list.size)
        for(item in list){
            copy.add(SongAuthor(item))
        }
        router.setItems(copy)
        val view = searchView ?: return
        if(!isSealed){
            if(router.count == 0){
                showProgress()
            }
            else{
                view.showLoading(true)
                showList()
            }
        }else{
            if(router.count == 0)
                showEmptyState()
            else {
                view.showLoading(false)
                view.showEmptyState()
            }
        }
    }



    init {
        registerViewHandler {
            view->
            if(view !is SearchScreenView) return@registerViewHandler false
            searchView = view
            showProgress()
            searchInteractor.search().subscribeWithComplete({
                items->
                updateItems(items,false)

            }, {
                e->
                searchView?.showToast(e.message ?: "ERR")
                // On error or completion the current router items are applied again as sealed,
                // which settles the loading state without new data.
                updateItems(router.items as List<SongAuthor>, true)
            }, {
                updateItems(router.items as List<SongAuthor>, true)
            }).addDisposable()
            searchInteractor.getSongsObservable().subscribe({
                items->
                updateItems(items, true)
            }, {
                e->
                analytics.logException("SLPr", e)
            }).addDisposable()
            return@registerViewHandler true
        }

        registerViewHandler {
            view->
            if(view !is FilterView) return@registerViewHandler false
            // A FilterView only receives the current query; other view types are refused by
            // returning false.
            view.setQuery(searchInteractor.query)
            return@registerViewHandler true
        }
    }

    fun onPositionChanged(position: Int){
        getDelegates().filterIsInstance<FavoriteDelegate>().firstOrNull()?.toggleFavorite(position)
    }

    override fun onItemClick(position: Int) {
        val item = router.getItem(position) as SongAuthor

        if(item.isEmpty()){
            searchRouter.navigateToSettingScreen(SettingsSection.ViewSettings, null)
            return
        }

        // A row without a song is an author row; hidden authors fall back to the base click
        // handling.
        if(item.getSong() == null){
            if(item.getAuthor()?.isHidden == true) {
                super.onItemClick(position)
                return
            }
            val authors = ArrayList<GsAuthor>()
            var i = 0

            // Example: with items [song, author A, hidden author B, author C] and a click at 3,
            // authors becomes [A, C]. The song and B both lie before position 3, so index drops
            // from 3 to 1, which points at C.
            var index = position

            // Collect visible authors and shift the index past the skipped items before it
            for (authorItem in router.items) {
                authorItem as SongAuthor
                val author = authorItem.getAuthor()?.takeIf {
                    authorItem.getSong() == null && !it.isHidden
                }
                if (author == null) {
                    if (i < position) {
                        --index
                    }
                }
                author?.let {
                    authors.add(it)
                }
                ++i
            }

            searchRouter.openSongsList(SongsTab.Main, authors, index)
        }else {
            analytics.logEvent("clk", "selp")
            searchRouter.openSongsAt(router.items, position)
        }
    }

    override fun detachView() {
        super.detachView()
        // Clearing the view keeps updateItems from touching it after detach.
        searchView = null
    }

    override fun onClear() {
        super.onClear()
        searchView?.showTitle(searchInteractor.query)
    }

    override fun onListShown() {
        // The song captured from the view in onViewReady2 is shown again once the list appears.
        savedViewState?.let {
            searchView?.showSong(it)
        }
    }


    override fun handleResult(location: ScreenType, data: IntentBundle) {
        super.handleResult(location, data)
        // Returning from settings with changed settings reopens the search with the same query.
        if(location == ScreenType.SettingsScreen && repository.isSettingsChanged()){
            searchRouter.openSearchWithQuery(searchInteractor.query)
        }
    }

    override fun onViewReady2() {
        savedViewState = searchView?.song
    }
}
