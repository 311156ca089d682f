/*
 * Query and selection contract that BasePresenter extends and BaseView.showSortDialog accepts.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import java.util.List;

public interface SongListData {
    boolean isEnabled();

    List<String> getItems();

    boolean isEmpty2();

    void select(String key, ScreenArgs song);

    int getCount2();
}
