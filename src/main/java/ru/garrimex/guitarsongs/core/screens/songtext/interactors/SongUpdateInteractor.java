/*
 * Saves a Song and returns a Completable, the same shape as updateSong in SongSaveInteractor.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.guitarsongs.core.entities.Song;

public interface SongUpdateInteractor {

    Completable saveSong(Song song);
}
