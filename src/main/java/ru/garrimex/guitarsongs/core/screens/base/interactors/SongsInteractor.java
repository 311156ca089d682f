/*
 * Song data operations for a screen. Paging, deleting, saving and finding resolve once through
 * Single or Completable, while observeSongs emits lists of GsFolder over time.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors;

import java.util.List;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.Guid;
import ru.garrimex.guitarsongs.core.entities.GsFolder;
import ru.garrimex.guitarsongs.core.entities.SongAuthor;

public interface SongsInteractor {
    Single<GsFolder> getSongsPage(List<SongAuthor> list, int addedPage);

    /**
     * As a Completable it signals only success or failure, with no result value.
     */
    Completable deleteSongs(SongAuthor songAuthor, int[] bytes);

    Single<List<Integer>> saveSong(Guid id);

    Single<GsFolder> findSong(String id);

    Observable<List<GsFolder>> observeSongs();
}
