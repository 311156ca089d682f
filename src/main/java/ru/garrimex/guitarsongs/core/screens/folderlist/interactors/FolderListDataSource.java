/*
 * Supplies a folder list screen with an untyped observable stream of folders and a title string.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.interactors;

import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware;

public interface FolderListDataSource extends KoinAware {
    Observable observeFolders();
    String getTitle();
}
