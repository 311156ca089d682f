package ru.garrimex.guitarsongs.core.screens.settings;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;
import ru.garrimex.guitarsongs.core.screens.base.routers.ExitRouter;

/**
 * Adds no methods and only combines BaseRouter and ExitRouter into one type.
 */
public interface SettingsNavigation extends BaseRouter, ExitRouter {
}
