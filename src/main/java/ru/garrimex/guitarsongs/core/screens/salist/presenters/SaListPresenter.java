/*
 * Gathers view, presenter, delegate and search contracts into one type with no members of its own,
 * so a single implementation must satisfy every inherited interface.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SearchView2;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SongsPresenter;
import ru.garrimex.guitarsongs.core.screens.delegates.ContentDelegate;
import ru.garrimex.guitarsongs.core.screens.delegates.ErrorView;
import ru.garrimex.guitarsongs.core.screens.delegates.MessageView;
import ru.garrimex.guitarsongs.core.screens.delegates.ScreenDelegate;
import ru.garrimex.guitarsongs.core.screens.delegates.TitleView;

/**
 * A method with the same signature in several parent interfaces needs only one implementation
 * here.
 */
public interface SaListPresenter extends SongsView, ContentDelegate,
        ErrorView, TitleView, MessageView,
        SongsPresenter, ScreenDelegate,
        SearchView2 {

}
