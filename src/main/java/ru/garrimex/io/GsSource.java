/*
 * Three source versions, each tagged with a label string returned by getLabel. ENTRIES holds the
 * Kotlin EnumEntries view built from values().
 */
package ru.garrimex.io;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GsSource {
    V1("gs"),
    V2("gs2"),
    V3("gs3");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;

    GsSource(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
