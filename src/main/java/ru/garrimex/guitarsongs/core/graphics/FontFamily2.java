/*
 * Two font family choices, with a Kotlin EnumEntries list built once from values() in the static
 * block.
 */
package ru.garrimex.guitarsongs.core.graphics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FontFamily2 {
    TF_DEFAULT,
    TF_MONOSPACE;

    private static final EnumEntries<FontFamily2> entries;

    static {
        entries = EnumEntriesKt.enumEntries(values());
    }
}
