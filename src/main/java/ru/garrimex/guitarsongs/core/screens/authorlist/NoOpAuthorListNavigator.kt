/*
 * Serves the Hidden tab. navigateToAuthors has an empty body, so choosing an author there opens no
 * song list.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter

class NoOpAuthorListNavigator(
    router: MainRouter
): ForwardingRouter(router), AuthorListRouter {

    override fun navigateToAuthors(authorList: List<*>, position: Int) {

    }
}
