/*
 * Routes folder-list actions for playlists through ForwardingRouter's router, and opening a folder
 * calls openSong with that folder.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist

import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.presenters.RouterPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter

class PlaylistRouter(
    router: MainRouter
) : ForwardingRouter(router), FolderListRouter, RouterPresenter {
    override fun openFolder(folder: GsFolder) = router.openSong(folder)

    override fun onLinkClick(initialPath: String) {
        // The dialog gets the link's initial path and the fixed route string "gs/playlist".
        router.openDialog(initialPath, "gs/playlist")
    }
}
