/*
 * Scrollable lyrics view contract: it reports scrolling, top and end state, height, current line,
 * line count and load state, moves by offset, coordinates or line, and shows, checks visibility of
 * or highlights lyrics in a SongTextControl.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.screens.base.BaseView;
import ru.garrimex.guitarsongs.core.screens.songtext.views.SongTextControl;

public interface SongTextScrollableView extends BaseView {

    boolean getScrolling();

    boolean getAtEnd();

    boolean getAtTop();

    /**
     * Besides x and y offsets, this takes an instant flag; scrollTo below takes only coordinates.
     */
    void smoothScrollBy(int x, int y, boolean instant);

    int getCurrentLine();

    boolean isLoaded();

    int getHeight();

    void showLyrics(SongTextControl view, boolean navigate,
                    boolean focus);

    boolean isVisible(SongTextControl view);

    void setCurrentLine(int position);

    void scrollTo(int x, int y);

    int getLineCount();

    void highlightText(SongTextControl view, String lyrics);

    void setScrollSpeed(int speed);
}
