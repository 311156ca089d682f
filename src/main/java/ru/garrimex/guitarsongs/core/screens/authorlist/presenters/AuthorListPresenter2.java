/*
 * SongsView subtype that adds no methods of its own.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

public interface AuthorListPresenter2 extends SongsView {
}
