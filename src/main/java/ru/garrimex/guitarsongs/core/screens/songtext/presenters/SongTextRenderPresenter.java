package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData2;

/**
 * A layout that also accepts render data of the SongData2.GsSongData kind.
 */
public interface SongTextRenderPresenter extends SongTextLayout {

    void applyRender(SongData2.GsSongData data);
}
