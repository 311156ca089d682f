package ru.garrimex.guitarsongs.core.screens.settings;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;
import ru.garrimex.guitarsongs.core.screens.base.routers.ExitRouter;

/**
 * Combines BaseRouter and ExitRouter into one type and adds opening the sign-in screen.
 */
public interface SettingsNavigation extends BaseRouter, ExitRouter {

    void openSignIn();
}
