/*
 * Display contract a file manager presenter drives: folder path, loading state, file name and list
 * selection, including removing items by their positions.
 */
package ru.garrimex.guitarsongs.core.screens.filemanager;

import java.util.List;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

public interface FileManagerView extends SongsView {
    void showFolderPath(String path);
    void showLoading(boolean show);
    void showFileName(String text);
    void clearChoices();
    void removeItems(List<Integer> positions);
    void setSelected(int position);
}
