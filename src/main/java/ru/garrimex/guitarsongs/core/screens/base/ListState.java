/*
 * Three list display modes: the list itself, a no-data text, or progress.
 */
package ru.garrimex.guitarsongs.core.screens.base;

public enum ListState {
    List,
    NoDataText,
    Progress;
    private static final kotlin.enums.EnumEntries<ListState> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
