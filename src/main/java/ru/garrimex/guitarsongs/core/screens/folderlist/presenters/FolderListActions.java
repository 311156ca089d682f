/*
 * Router-derived contract for showing a message and prompting to rename a folder by name.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface FolderListActions extends BaseRouter {
    void showMessage(String text);
    void showRename(String folderName);
}
