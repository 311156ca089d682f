/*
 * Empty extension of BaseView that names the folder list screen contract.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface FolderListScreen extends BaseView {
}
