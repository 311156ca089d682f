/*
 * SongsView extension that adds a shuffle on or off setter.
 */
package ru.garrimex.guitarsongs.core.screens.playlist.presenters;

import ru.garrimex.guitarsongs.core.screens.base.SongsView;

public interface PlaylistView extends SongsView {
    void setShuffle(boolean isShuffle);
}
