/*
 * BaseRouter that navigates to authors, given a raw list and an int.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist;

import java.util.List;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface AuthorListRouter extends BaseRouter {
    void navigateToAuthors(List authors, int author);
}
