package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData2;

/**
 * A layout that also accepts measurement data of the SongData2.PdfSongData kind.
 */
public interface SongTextMeasurePresenter extends SongTextLayout {

    void applyMeasurement(SongData2.PdfSongData data);
}
