/*
 * Ten screen kinds ending in UnknownScreen; ScreenRouter.handleResult receives one alongside the
 * result's IntentBundle.
 */
package ru.garrimex.guitarsongs.core.screens.base;

public enum ScreenType {
    LangsManagerScreen,
    HiddenAuthorsScreen,
    HelpScreen,
    EditScreen,
    PickFolderScreen,
    PickFilesScreen,
    GoogleAuthScreen,
    SignInScreen,
    SettingsScreen,
    UnknownScreen;
    private static final kotlin.enums.EnumEntries<ScreenType> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
