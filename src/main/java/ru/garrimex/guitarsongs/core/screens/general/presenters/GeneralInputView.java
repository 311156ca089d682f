/*
 * View contract that displays song title, artist, path and genre, reads back the search query and
 * sort order, and accepts a filter.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface GeneralInputView extends BaseView {
    void showTitle(String text);
    void showArtist(String text);
    void showPath(String text);
    void showGenre(String text);
    String getSearchQuery();
    String getSortOrder();
    void setFilter(String text);
}
