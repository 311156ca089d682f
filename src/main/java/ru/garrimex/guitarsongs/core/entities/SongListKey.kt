package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid
import ru.garrimex.io.FileCategory

/**
 * ID of song list.
 */
sealed class SongListKey(val key: String) {

    /**
     * With the GuitarSongs source, sourceName returns this empty key unchanged.
     */
    data object Empty : SongListKey("")

    /**
     * Main list.
     * @property guids [SongAuthorGuid] values of the list's songs
     */
    class MainList(val guids: List<SongAuthorGuid>) : SongListKey(FileCategory.Main.label)

    /** Favourites songs list */
    data object Favourites : SongListKey(FileCategory.Fav.label)

    /**
     * Playlist.
     * @property ids playlist IDs
     */
    class Playlist(val ids: List<Int>) : SongListKey(FileCategory.Playlist.label)

    /**
     * My songs.
     * @property withOwn if this key corresponds to list of user-owned songs
     */
    data class MySongs(val withOwn: Boolean) : SongListKey(FileCategory.My.label)

    /**
     * Songs of one [LibrarySection]; the key is the section's file category label.
     */
    class TypedList(val type: LibrarySection, val guids: List<Guid>) :
        SongListKey(
            when (type) {
                /**
                 * TypedList reuses the labels of MainList, Favourites and MySongs, so the key
                 * alone cannot tell these kinds apart. The when must list every LibrarySection.
                 */
                LibrarySection.Main -> FileCategory.Main.label
                LibrarySection.Fav -> FileCategory.Fav.label
                LibrarySection.My -> FileCategory.My.label
            }
        )
}
