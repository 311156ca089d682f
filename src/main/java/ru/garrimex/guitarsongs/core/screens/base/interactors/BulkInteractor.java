package ru.garrimex.guitarsongs.core.screens.base.interactors;

import java.util.List;

import ru.garrimex.concurrency.single.Single;

public interface BulkInteractor {
    Single loadSongs(List selectedSongs);
    Single removeSongs(List selectedSongs);
}
