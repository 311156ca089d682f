/*
 * BaseRouter plus a callback taking a clicked link's URL string.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface RouterPresenter extends BaseRouter {
    void onLinkClick(String url);
}
