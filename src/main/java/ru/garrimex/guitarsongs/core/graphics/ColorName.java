/*
 * Five named colors, and ColorMapper needs a case for each one to return an int.
 */
package ru.garrimex.guitarsongs.core.graphics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ColorName {
    White,
    Black,
    Blue,
    Gray,
    Yellow;

    private static final EnumEntries<ColorName> entries = EnumEntriesKt.enumEntries(values());
}
