/*
 * Supplies the palette entries of a theme: twelve are BitmapWrapper values and two, typography and
 * shape, are Color2.
 */
package ru.garrimex.guitarsongs.core.screens.base;

import ru.garrimex.guitarsongs.core.graphics.BitmapWrapper;
import ru.garrimex.guitarsongs.core.graphics.Color2;

public interface ColorScheme {
    BitmapWrapper getPrimary();

    BitmapWrapper getPrimaryVariant();

    BitmapWrapper getSecondary();

    BitmapWrapper getSecondaryVariant();

    /**
     * Typed Color2 rather than BitmapWrapper, so callers cannot treat it like most entries.
     */
    Color2 getTypography();

    BitmapWrapper getBackground();

    BitmapWrapper getSurface();

    BitmapWrapper getError();

    BitmapWrapper getOnPrimary();

    BitmapWrapper getOnSecondary();

    BitmapWrapper getOnBackground();

    Color2 getShape();

    BitmapWrapper getDivider();

    BitmapWrapper getHint();
}
