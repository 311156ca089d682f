/*
 * Status contract for song text: clear an error, toggle loading, hide the controls, and show a
 * song in a SongTextControl with a modified flag.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl;

public interface SongTextStatusView extends BaseView {

    void clearError();

    void setLoading(boolean visible);

    void hideControls();

    void showSong(SongTextControl view, boolean modified);
}
