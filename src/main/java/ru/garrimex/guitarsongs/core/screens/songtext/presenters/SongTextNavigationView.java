/*
 * Moves the song text screen to a song part, given as a SongTextControl, or to song text from a
 * source, each tagged with a current id.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl;

public interface SongTextNavigationView extends BaseView {

    void showSongPart(SongTextControl view, boolean force, boolean show, int currentId);

    void showSongText(String source, boolean navigate, int currentId, boolean focus);
}
