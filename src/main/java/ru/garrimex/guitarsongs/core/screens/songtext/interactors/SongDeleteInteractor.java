/*
 * Deletes a song identified by a SongAuthor and returns a Completable for the deletion.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.guitarsongs.core.entities.SongAuthor;

public interface SongDeleteInteractor {

    Completable deleteSong(SongAuthor songId);
}
