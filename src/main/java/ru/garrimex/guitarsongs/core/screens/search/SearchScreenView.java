/*
 * Joins the song list, presenter, screen-delegate and search contracts for the search screen, and
 * adds a loading indicator toggle.
 */
package ru.garrimex.guitarsongs.core.screens.search;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SongsPresenter;
import ru.garrimex.guitarsongs.core.screens.delegates.ScreenDelegate;

public interface SearchScreenView extends SongsView, SongsPresenter,
        ScreenDelegate,
        ru.garrimex.guitarsongs.core.screens.base.presenters.SearchView2 {

    void showLoading(boolean visible);
}
