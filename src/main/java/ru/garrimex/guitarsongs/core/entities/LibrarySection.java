/*
 * Three library sections, Main, Fav and My, whose ordinals run 0 to 2 in that order.
 */
package ru.garrimex.guitarsongs.core.entities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LibrarySection {
    Main,
    Fav,
    My;
    private static final EnumEntries<LibrarySection> ENTRIES = EnumEntriesKt.enumEntries(values());
}
