/*
 * Aggregates view, presenter, screen delegate, search and playlist view contracts into one
 * playlist presenter type; SongsView arrives both directly and through PlaylistView, which Java
 * allows.
 */
package ru.garrimex.guitarsongs.core.screens.playlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SongsPresenter;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SearchView2;
import ru.garrimex.guitarsongs.core.screens.delegates.ScreenDelegate;

public interface PlaylistPresenter extends SongsView, SongsPresenter, ScreenDelegate, SearchView2, PlaylistView {
}
