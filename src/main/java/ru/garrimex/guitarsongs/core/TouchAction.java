/*
 * Four touch event kinds, with a private entries list built from values().
 */
package ru.garrimex.guitarsongs.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TouchAction {
    DOWN,
    UP,
    MOVE,
    CANCEL;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
