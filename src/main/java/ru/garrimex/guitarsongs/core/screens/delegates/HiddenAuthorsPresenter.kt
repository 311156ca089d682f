/*
 * Makes the ShowHiddenAuthors menu entry visible on start. That action opens the author list on
 * its Hidden tab, passing the tab's enum name as the argument, and other actions fall through to
 * the base class.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType

/**
 * Shows the entry that opens the list of hidden authors.
 */
class HiddenAuthorsPresenter(scope: Scope, private val router: MainRouter) : BasePresenter2(scope) {

    override fun onStart() {
        super.onStart()
        currentView?.setSortOrder(MenuAction.ShowHiddenAuthors, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        if (action == MenuAction.ShowHiddenAuthors) {
            router.openAuthor(TabType.Hidden.name)
            return true
        }
        return super.isFeatureAvailable(action)
    }
}
