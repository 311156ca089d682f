package ru.garrimex.guitarsongs.core.screens.base.interactors;

import java.util.List;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.concurrency.observable.Observable;
import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.Guid;
import ru.garrimex.guitarsongs.core.entities.SongAuthor;

public interface SongsInteractor {
    Single getSongsPage(List list, int addedPage);

    Completable deleteSongs(SongAuthor songAuthor, int[] bytes);

    Single saveSong(Guid id);

    Single findSong(String id);

    Observable observeSongs();
}
