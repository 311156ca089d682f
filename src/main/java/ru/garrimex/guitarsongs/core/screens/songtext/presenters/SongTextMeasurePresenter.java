package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData;

/**
 * A layout that also accepts measurement data of the SongData.PdfSongData kind.
 */
public interface SongTextMeasurePresenter extends SongTextLayout {

    void applyMeasurement(SongData.PdfSongData data);
}
