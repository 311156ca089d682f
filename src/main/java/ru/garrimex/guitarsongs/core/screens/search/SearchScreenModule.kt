/*
 * Builds the search screen's presenter from the scope and wires its delegates to it. The query
 * taken from the bundle's title is written to the interactor before the presenter is resolved with
 * that interactor, so the presenter's first search runs for that query. Each delegate that takes a
 * router receives the presenter's router, so all of them work on the same item list. The assembled
 * presenter is then installed with setDelegate.
 */
package ru.garrimex.guitarsongs.core.screens.search

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.screens.authorlist.presenters.AuthorListPresenter3
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.interactors.SongMoveInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.AuthorLinkPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SearchPresenter as DelegateSearchPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.SelectionDelegate2
import ru.garrimex.guitarsongs.core.screens.delegates.SongListPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.UrlDelegate
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SaListDiffPresenter
import ru.garrimex.guitarsongs.core.screens.salist.presenters.SongListSelectionPresenter
import ru.garrimex.guitarsongs.core.utils.Localizer

class SearchScreenModule(scope: Scope, screenModule: MainViewModel, private val localizer: Localizer) : BaseScreen(scope, screenModule){


    private fun createPresenter(query: String) : SearchPresenter{
        val interactor = scope.get<SearchInteractor>()
        interactor.query = query

        val presenter = scope.get<SearchPresenter>{parametersOf(interactor)}


        // DelegateSearchPresenter is the delegates package's SearchPresenter under another name,
        // not the presenter built above.
        val delegates = arrayOf<BasePresenter>(
            scope.get<SongListPresenter>{parametersOf(presenter.router)},
            scope.get<AuthorListPresenter3>{parametersOf(presenter.router)},
            scope.get<UrlDelegate>{parametersOf(presenter.router)},
            scope.get<DelegateSearchPresenter>(),
            scope.get<ListPresenter>{
                // The ListPresenter also receives the localized songs-menu text and a
                // SongMoveInteractor from the scope.
                parametersOf(localizer.menuSongs(),
                    presenter.router,
                    scope.get<SongMoveInteractor>())
            },
            scope.get<AuthorLinkPresenter>{parametersOf(presenter.router)},
            scope.get<SaListDiffPresenter>{parametersOf(presenter.router)},
            scope.get<SongListSelectionPresenter>{parametersOf(presenter.router, null)},
            scope.get<SelectionDelegate2>{parametersOf(presenter.router)}
        )

        presenter.addDelegates(*delegates)

        setDelegate(presenter)

        return presenter
    }

    /**
     * create expects the search query under BundleKey.Title.
     */
    fun create(bundle: IntentBundle) = createPresenter(bundle.getString(BundleKey.Title))
}
