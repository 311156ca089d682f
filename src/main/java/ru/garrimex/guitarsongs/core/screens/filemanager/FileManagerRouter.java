/*
 * Navigation contract for the file manager screen: go back, open the root, or open a song list for
 * a path and mask.
 */
package ru.garrimex.guitarsongs.core.screens.filemanager;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;
import ru.garrimex.guitarsongs.core.screens.base.routers.PickerType;

public interface FileManagerRouter extends BaseRouter {
    void goBack();
    void openSongList(PickerType pickerType, String rootPath, String fileMask, String areaId);
    void openRoot();
}
