/*
 * View contract for a song list and a single song: list state, titles, messages, paging, scrolling
 * and clearing, plus reading back the shown VersionInfo.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import java.util.List;

import ru.garrimex.guitarsongs.core.model.VersionInfo;

public interface SongsView extends BaseView {
    boolean hasItems();
    void setListState(ListState listState, boolean useDefaultAnimation);

    void showSong(VersionInfo versionInfo);

    VersionInfo getSong();

    void showSongs(List<Integer> positions);

    void showTitle(String title);
    void showMessage2(String suffix);
    void hideProgress();
    void setPage(int position);
    void showEmptyState();
    void clearList();
    void scrollToPosition(int position);
}
