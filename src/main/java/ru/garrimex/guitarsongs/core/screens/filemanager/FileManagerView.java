package ru.garrimex.guitarsongs.core.screens.filemanager;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

/**
 * Output side of the file manager screen. showLoading takes a flag, so one method both shows and
 * hides the indicator.
 */
public interface FileManagerView extends SongsView {
    void showFolderPath(String path);
    void showLoading(boolean show);
    void showError(String text);
}
