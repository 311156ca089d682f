/*
 * Marker interface that gives folder list listeners the SongsView contract.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

public interface FolderListListener extends SongsView {
}
