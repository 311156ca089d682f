package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData;

/**
 * A layout that also accepts render data of the SongData.GsSongData kind.
 */
public interface SongTextRenderPresenter extends SongTextLayout {

    void applyRender(SongData.GsSongData data);
}
