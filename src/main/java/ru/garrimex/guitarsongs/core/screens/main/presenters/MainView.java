/*
 * Base view that shows a list of ListItem songs, refreshes the list, and updates one item by its
 * PrimaryId with a payload flag.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters;

import java.util.List;

import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface MainView extends BaseView {
    void showSongs(List<ListItem> songs);
    void refreshList();
    void updateItem(PrimaryId item, boolean updatePayload);
}
