/*
 * Bulk operations over author lists, each completing asynchronously with one Integer through a
 * Single. Loading takes GsAuthor items and removal takes SongAuthor items.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors;

import java.util.List;

import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.entities.GsAuthor;
import ru.garrimex.guitarsongs.core.entities.SongAuthor;

public interface BulkInteractor {
    Single<Integer> loadSongs(List<GsAuthor> selectedSongs);
    Single<Integer> removeSongs(List<SongAuthor> selectedSongs);
}
