/*
 * Joins SongsView, ContentDelegate, the error, title and message views, both author list presenter
 * types and SongsPresenter into a single type with no methods of its own. A class implementing it
 * must satisfy every inherited interface.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;
import ru.garrimex.guitarsongs.core.screens.base.presenters.SongsPresenter;
import ru.garrimex.guitarsongs.core.screens.delegates.ContentDelegate;
import ru.garrimex.guitarsongs.core.screens.delegates.ErrorView;
import ru.garrimex.guitarsongs.core.screens.delegates.MessageView;
import ru.garrimex.guitarsongs.core.screens.delegates.TitleView;

public interface AuthorListDelegatingPresenter extends SongsView,
        ContentDelegate,
        AuthorListPresenter2,
        ErrorView,
        TitleView,
        MessageView,
        AuthorListAddPresenter,
        SongsPresenter {
}
