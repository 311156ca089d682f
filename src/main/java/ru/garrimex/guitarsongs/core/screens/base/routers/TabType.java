/*
 * Four tabs, Main, Fav, My and Hidden, kept separate from SongsTab.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

public enum TabType {
    Main,
    Fav,
    My,
    Hidden;
    private static final kotlin.enums.EnumEntries<TabType> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
