package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction

/**
 * Shares the whole list given by shareItems (a playlist, the favourites or my songs) through the
 * ShareAll menu action.
 */
class SharePresenter(scope: Scope, private val shareItems: SongListKey) :
    ru.garrimex.guitarsongs.core.screens.base.presenters.SharePresenter(scope) {

    override fun onStart() {
        super.onStart()
        currentView?.setSortOrder(MenuAction.ShareAll, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return if (action == MenuAction.ShareAll) {
            share(shareItems)
            true
        } else super.isFeatureAvailable(action)
    }
}
