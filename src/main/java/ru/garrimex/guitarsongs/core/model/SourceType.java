/*
 * Two source kinds, FileSystem and MediaLibrary, with a Kotlin entries list.
 */
package ru.garrimex.guitarsongs.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SourceType {
    FileSystem, MediaLibrary;
    private static final EnumEntries<SourceType> entries = EnumEntriesKt.enumEntries(values());
}
