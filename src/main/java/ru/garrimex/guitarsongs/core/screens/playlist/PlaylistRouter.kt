package ru.garrimex.guitarsongs.core.screens.playlist

import ru.garrimex.guitarsongs.core.screens.base.presenters.RouterPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter

class PlaylistRouter(router: MainRouter) : ForwardingRouter(router), RouterPresenter {
    override fun onLinkClick(initialPath: String) {
        router.openDialog(initialPath, "text/*")
    }
}
