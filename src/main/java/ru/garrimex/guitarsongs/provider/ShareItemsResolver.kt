package ru.garrimex.guitarsongs.provider

import ru.garrimex.guitarsongs.core.entities.LibrarySection
import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.model.SongRepository

object ShareItemsResolver {
    /**
     * The element type depends on the key: raw guids, SongAuthorGuid, songs, or pairs. Callers
     * pass the whole list to getSongsByIds, which must accept each kind.
     */
    fun collectShareItems(dao: SongRepository, shareItems: SongListKey): List<Any> {
        return when (shareItems) {
            is SongListKey.Empty -> {
                emptyList()
            }
            is SongListKey.MainList -> {
                shareItems.guids
            }
            is SongListKey.TypedList -> {
                shareItems.guids.flatMap { authorGuid ->
                    val author = dao.getAuthorByGuid(authorGuid)
                    when (author) {
                        // An author guid with no stored author adds nothing.
                        null -> emptyList()
                        else -> {
                            when (shareItems.type) {
                                // Favourites use the author's song entries and require each to
                                // have a song guid. Other sections skip songs without a guid.
                                LibrarySection.Fav -> {
                                    dao.getAuthorSongEntries(author).map {
                                        it.requireSongGuid()
                                    }
                                }
                                else -> {
                                    dao.getAuthorSongs(author).mapNotNull { it.guid }
                                }
                            }.map { SongAuthorGuid(it, authorGuid) }
                        }
                    }
                }

            }
            is SongListKey.Playlist -> {
                // Every playlist item is cast to Playlist, so any other item type throws
                // ClassCastException.
                shareItems.ids.flatMap { dao.getPlaylistItems(it) }.map {
                    (it as Playlist).songHolder().song
                }
            }
            is SongListKey.Favourites -> dao.getSongsList(true).map { it.toPair() }
            is SongListKey.MySongs -> dao.getSongsWithSystem(shareItems.withOwn).map { it.toPair() }
        }
    }
}
