/*
 * Single back callback with no arguments; SongActionsRouter inherits it.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

public interface ExitRouter {
    void onBack();
}
