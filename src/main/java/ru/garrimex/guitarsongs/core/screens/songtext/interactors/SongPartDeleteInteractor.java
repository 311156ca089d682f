/*
 * Removes a song part described by SongEditData and returns a Completable for the removal.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.guitarsongs.core.entities.SongEditData;

public interface SongPartDeleteInteractor {

    Completable removePart(SongEditData data);
}
