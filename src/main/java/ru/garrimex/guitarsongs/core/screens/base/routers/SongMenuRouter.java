/*
 * Adds a no-argument song-menu opener to SongRouter.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

public interface SongMenuRouter extends SongRouter {
    void openSongMenu();
}
