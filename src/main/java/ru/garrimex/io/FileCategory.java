/*
 * File categories, each carrying a short label string returned by getLabel. getEntries returns a
 * Kotlin EnumEntries list built once from values(), in declaration order.
 */
package ru.garrimex.io;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FileCategory {
    Txt("txt"),
    Main("gssa"),
    Fav("gsfav"),
    Playlist("gspl"),
    My("gsma");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;

    FileCategory(String label) {
        this.label = label;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
