package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.entities.SongAuthor;
import ru.garrimex.guitarsongs.core.screens.base.BaseView;

/**
 * Page turns of the song pager, plus setSong, which selects the song by SongAuthor.
 */
public interface SongTextLoadView extends BaseView {

    void showNextPage();

    void showPreviousPage();

    void setSong(SongAuthor songId);
}
