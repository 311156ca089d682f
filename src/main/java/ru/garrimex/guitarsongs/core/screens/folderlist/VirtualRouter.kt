/*
 * Routes folder-list actions for virtual folders through ForwardingRouter's router and also
 * implements FolderListRouting.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist

import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.screens.base.routers.ForwardingRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.folderlist.presenters.FolderListRouting

class VirtualRouter(
    router: MainRouter
) : ForwardingRouter(router), FolderListRouter, FolderListRouting {
    /**
     * Opening a virtual folder shows the rename flow with only its name, and openUrl passes the
     * path on unchanged.
     */
    override fun openFolder(folder: GsFolder) = router.showRename(folder.name)

    override fun openUrl(initialPath: String) = router.openUrl(initialPath)
}
