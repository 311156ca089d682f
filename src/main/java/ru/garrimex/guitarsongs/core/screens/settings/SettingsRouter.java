/*
 * Navigation targets reachable from settings: back, a chooser for a titled preference, support,
 * purchase and restore.
 */
package ru.garrimex.guitarsongs.core.screens.settings;

import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter;

public interface SettingsRouter extends BaseRouter {

    void navigateBack();

    void openChooser(String title, String preference);

    void navigateToSupport();

    void navigateToPurchase();

    void navigateToRestore();
}
