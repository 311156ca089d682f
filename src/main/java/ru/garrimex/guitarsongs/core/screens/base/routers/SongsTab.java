/*
 * Eight song list kinds, from main and favorites to letters, top and user songs.
 */
package ru.garrimex.guitarsongs.core.screens.base.routers;

public enum SongsTab {
    Main,
    Fav,
    My,
    LastUpdated,
    History,
    LettersSongs,
    TopSongs,
    UsersSongs;
    private static final kotlin.enums.EnumEntries<SongsTab> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
