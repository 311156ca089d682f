/*
 * Deletes a whole list of T at once, signalling only completion or failure.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters;

import java.util.List;

import ru.garrimex.concurrency.completable.Completable;

public interface ListCompleter<T> {
    Completable deleteAll(List<T> selectedSongs);
}
