/*
 * Callbacks for the author list covering back, refresh, search, selection, add requests and
 * lifecycle steps from create to destroy.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist;

public interface AuthorListEvents {
    void onBack2();

    void onRefresh();

    void onSearch();

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onSelect();

    void onAddRequested();
}
