package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.entities.SongAuthor;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

/**
 * Page turns of the song pager, plus setSong, which selects the song by SongAuthor.
 */
public interface SongTextLoadView extends BaseView {

    void onStart2();

    void onStop2();

    void setSong(SongAuthor songId);
}
