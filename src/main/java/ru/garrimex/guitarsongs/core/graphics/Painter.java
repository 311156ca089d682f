/*
 * Drawing target: rectangles and text lines go onto a BitmapWrapper, while paths and strings are
 * placed at float coordinates with a TextPaint2, and the target reports its integer size.
 */
package ru.garrimex.guitarsongs.core.graphics;

public interface Painter {
    void drawRect(BitmapWrapper bitmap, int x, int y, int x1, int y1);

    void drawTextLine(BitmapWrapper bitmap, RectMatrix matrix, TextPaint2 paint);

    void drawPath(FloatRect path, float x, float y, TextPaint2 paint);

    void drawString(String string, float x, float y, TextPaint2 paint);

    int getHeight();

    int getWidth();
}
