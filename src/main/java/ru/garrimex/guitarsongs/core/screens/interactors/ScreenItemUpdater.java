/*
 * Saves an item's favorite flag by Guid, signalling completion through a Completable.
 */
package ru.garrimex.guitarsongs.core.screens.interactors;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.guitarsongs.core.Guid;

public interface ScreenItemUpdater {
    Completable saveItem(Guid id, boolean isFavorite);
}
