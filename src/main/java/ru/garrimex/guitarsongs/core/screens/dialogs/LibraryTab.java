/*
 * Three tabs, Main, Fav and My, plus a private Kotlin EnumEntries list built from values().
 */
package ru.garrimex.guitarsongs.core.screens.dialogs;

public enum LibraryTab {
    Main,
    Fav,
    My,;
    private static final kotlin.enums.EnumEntries<LibraryTab> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
