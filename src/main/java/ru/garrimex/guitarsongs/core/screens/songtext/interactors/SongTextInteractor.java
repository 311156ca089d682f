package ru.garrimex.guitarsongs.core.screens.songtext.interactors;

import java.util.List;

import ru.garrimex.concurrency.completable.Completable;
import ru.garrimex.concurrency.single.Single;
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware;
import ru.garrimex.io.FileEntry;

/**
 * Text storage for a song. loadText returns a Single of entries, while saveText and saveSections return
 * Completable.
 */
public interface SongTextInteractor extends KoinAware {

    FileEntry getFileStorage();

    void setTitleText(String title);

    Completable saveText(String text);

    String getLyrics();

    String getSource();

    String getTitle();

    Single<List<FileEntry>> loadText();

    Completable saveSections(List<FileEntry> sections);
}
