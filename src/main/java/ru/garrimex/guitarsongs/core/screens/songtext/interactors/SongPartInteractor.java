/*
 * Saves a song part taken from SongEditData and returns a Completable for the save.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.guitarsongs.core.entities.SongEditData;

public interface SongPartInteractor {

    Completable savePart(SongEditData data);
}
