/*
 * Adds back and root navigation to SongRouter, and so to BaseRouter.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

public interface ListRouter extends SongRouter {
    void goBack();
    void openRoot();
}
