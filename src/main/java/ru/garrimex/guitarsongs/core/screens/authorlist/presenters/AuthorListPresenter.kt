/*
 * Drives an author list screen from an AuthorListInteractor. When an AuthorListDelegatingPresenter
 * view attaches, it shows progress and subscribes to the interactor's stream. Each emission first
 * saves the view's current position, then fills the router with the non-null authors and uses the
 * string as sections, then shows either the list or the empty state. A FilterView gets the
 * interactor's title as its query. Clicks navigate through the AuthorListRouter, and once the list
 * is shown the saved position is sent back to the view.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.screens.authorlist.AuthorListRouter
import ru.garrimex.guitarsongs.core.screens.authorlist.interactors.AuthorListInteractor
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePositionPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter
import ru.garrimex.guitarsongs.core.utils.lazyValue

class AuthorListPresenter(
    scope: Scope,
    private val listInteractor: AuthorListInteractor,
    private val router: AuthorListRouter
) : BaseListPresenter(scope) {
    private var view2: AuthorListDelegatingPresenter? = null
    /**
     * Fetched once per presenter. For AuthorSourceInteractor this saves a new repository call on
     * each access, and every view attach subscribes again to this same stream.
     */
    private val authors by lazyValue {
        listInteractor.observable
    }

    init {
        registerViewHandler {
            if (it !is AuthorListDelegatingPresenter)
                return@registerViewHandler false
            view2 = it
            showProgress()
            // The subscription is tied to addDisposable. Errors are only logged and never leave
            // the progress state.
            authors.subscribe({ pair ->
                applyAuthors(pair.first, pair.second)
            },
                { e -> error(logger2, "Unexpected error in AuthorsListPresenter: $e") }
            ).addDisposable()
            true
        }
        registerViewHandler {
            if (it !is FilterView)
                return@registerViewHandler false
            it.setQuery(listInteractor.title)
            true
        }
    }

    private fun applyAuthors(list: List<GsAuthor?>, query: String) {
        // The view's current position is saved before the items are replaced.
        onViewReady2()

        getRouter().sections = query
        getRouter().setItems(list.filterNotNull())

        getDelegates().filterIsInstance<BasePositionPresenter>().forEach {
            // Position delegates get the raw list size, nulls included, while the router count
            // below leaves them out. For example, [a, null, b] gives position 3 but a count of 2.
            it.setPosition(list.size)
        }
        if (getRouter().getCount() > 0) {
            showList()
        } else {
            showEmptyState()
        }
    }

    override fun onItemClick(position: Int) {
        super.onItemClick(position)
        // The router's whole filtered item list is passed with the index, so the position must
        // index into that list.
        router.navigateToAuthors(getRouter().items, position)
    }

    override fun detachView() {
        super.detachView()
        this.view2 = null
    }

    override fun onListShown() {
        // For AuthorSourceInteractor, this read also resets a stale stored position to zero.
        val author = listInteractor.author
        if (author != null) {
            view2?.showSong(author)
        }
    }

    override fun onViewReady2() {
        view2?.song?.let { listInteractor.setAuthor(it) }
    }
}
