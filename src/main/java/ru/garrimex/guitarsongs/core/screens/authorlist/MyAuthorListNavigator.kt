/*
 * Routes the My author list. A link click opens a dialog starting at the given path with a
 * wildcard second argument, and author selection opens the My songs tab.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.base.presenters.RouterPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab

class MyAuthorListNavigator(
    router: MainRouter
): ForwardingRouter(router), AuthorListRouter, RouterPresenter {
    override fun onLinkClick(initialPath: String) {
        router.openDialog(initialPath, "*/*")
    }

    /**
     * The full list and the clicked position go through unchanged to openSongsList.
     */
    override fun navigateToAuthors(authorList: List<*>, position: Int) {
        router.openSongsList(SongsTab.My, authorList, position)
    }
}
