/*
 * Combines the presenter, screen, listener and view contracts into one type, adding no members of
 * its own.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SongsPresenter;

public interface FolderListPresenterView extends SongsPresenter, FolderListScreen, FolderListListener, SongsView {
}
