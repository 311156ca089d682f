/*
 * Empty extension of BaseRouter that names the folder list routing contract.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface FolderListRouting extends BaseRouter {
}
