/*
 * Four song ownership kinds, System, My, MySystem and MyOwn; their declaration order sets the
 * ordinals 0 to 3.
 */
package ru.garrimex.guitarsongs.core.entities;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SongOwnership {
    System,
    My,
    MySystem,
    MyOwn;

    private static final EnumEntries<SongOwnership> ENTRIES = EnumEntriesKt.enumEntries(values());
}
