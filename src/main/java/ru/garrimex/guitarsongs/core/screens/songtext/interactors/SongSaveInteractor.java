/*
 * Updates a stored Song and returns a Completable representing the update.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.guitarsongs.core.entities.Song;

public interface SongSaveInteractor {

    Completable updateSong(Song song);
}
