/*
 * Navigation contract for the folder list, with one method that opens a chosen folder.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist;

import ru.garrimex.guitarsongs.core.entities.GsFolder;
import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface FolderListRouter extends BaseRouter{
    void openFolder(GsFolder folder);
}
