/*
 * View contract for sort order, filter type and search query, adding to ErrorView and so to
 * BaseView.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import ru.garrimex.guitarsongs.core.entities.enums.ItemAction;
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction;

public interface FilterView extends ErrorView {
    void setSortOrder(MenuAction filter, boolean artist);
    String getSearchText();
    void setFilterType(ItemAction song, boolean showDialog);
    void setQuery(String query);
}
