/*
 * Four alignment constants, each holding an int code from 0 to 3 in declared order, plus a Kotlin
 * entries list built once from values().
 */
package ru.garrimex.guitarsongs.core.graphics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Alignment2 {
    FILL(0),
    START(1),
    CENTER(2),
    END(3);

    private static final EnumEntries<Alignment2> entries;
    private final int value;

    Alignment2(final int value) {
        this.value = value;
    }

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
