/*
 * Lets a presenter ask the song text view to lay itself out again.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;

public interface SongTextLayoutView extends BaseView {

    void requestLayout();
}
