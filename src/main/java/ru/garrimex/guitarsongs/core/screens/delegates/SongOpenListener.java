/*
 * Callback that receives a GsAuthor through onSongOpened; it has a single method, so a lambda can
 * implement it.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.entities.GsAuthor;

public interface SongOpenListener {
    void onSongOpened(GsAuthor authorSongs);
}
