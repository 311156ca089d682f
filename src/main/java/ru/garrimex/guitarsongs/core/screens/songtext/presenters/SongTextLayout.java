/*
 * Text layout contract: it sets text size, line spacing, padding and margins, scrolls up or down,
 * and draws onto a CanvasTarget at an offset.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters;

import ru.garrimex.guitarsongs.core.graphics.CanvasTarget;

public interface SongTextLayout {

    void reset();

    void setTextSize(int size);

    void scrollDown();

    void scrollUp();

    void setLineSpacing(float spacing);

    void draw(CanvasTarget canvas, int offset);

    int getWidth();

    int getLineHeight();

    void setPadding(int padding);

    /**
     * Only the left, top and right margins are set; there is no bottom parameter.
     */
    void setMargins(int left, int top, int right);

    int getPadding();
}
