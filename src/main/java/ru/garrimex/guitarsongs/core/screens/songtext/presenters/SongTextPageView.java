/*
 * Page view contract: reports the font size and a line count, and shows lyrics in a
 * SongTextControl with navigate and focus flags.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl;

public interface SongTextPageView extends BaseView {

    int getFontSize();

    int getLineCount2();

    void showLyrics(SongTextControl view, boolean navigate,
                    boolean focus);
}
