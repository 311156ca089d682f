/*
 * Routes the Main author list and, through the Subset presenter, the letter lists. Selecting an
 * author opens the Main songs tab with the list and the position.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab

class MainAuthorListNavigator(
    router: MainRouter
): ForwardingRouter(router), AuthorListRouter {

    override fun navigateToAuthors(authorList: List<*>, position: Int) {
        router.openSongsList(SongsTab.Main, authorList, position)
    }
}
