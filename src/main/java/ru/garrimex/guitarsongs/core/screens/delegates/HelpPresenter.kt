/*
 * Makes the Help menu entry visible when the presenter starts. The Help action opens the support
 * screen through the router, and every other action goes to the base class.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter

/**
 * Shows the Help menu entry and opens the help pages through the router.
 */
class HelpPresenter(scope: Scope, private val router: MainRouter) : BasePresenter2(scope) {

    override fun onStart() {
        super.onStart()
        currentView?.setSortOrder(MenuAction.Help, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        // Returning true marks Help as handled.
        if (action == MenuAction.Help) {
            router.navigateToSupport()
            return true
        }
        return super.isFeatureAvailable(action)
    }
}
