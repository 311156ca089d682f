/*
 * Same shape as SongOpenListener, but the GsAuthor arrives through onSongSelected.
 */
package ru.garrimex.guitarsongs.core.screens.delegates;

import ru.garrimex.guitarsongs.core.entities.GsAuthor;

public interface SongSelectionListener {
    void onSongSelected(GsAuthor authorSongs);
}
