/*
 * Three storage kinds, with a Kotlin entries list built from values().
 */
package ru.garrimex.guitarsongs.core.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CloudStorage {
    File, Dropbox, GoogleDrive;
    private static final EnumEntries<CloudStorage> entries = EnumEntriesKt.enumEntries(values());
}
