/*
 * Maps each SongListKey variant to the songs it selects, using only SongRepository queries.
 * MainList already carries its pairs, and TypedList expands author guids into those authors'
 * songs. Playlist reads the stored items, while Favourites and MySongs come from repository song
 * lists. The object keeps no state.
 */
package ru.garrimex.guitarsongs.provider

import ru.garrimex.guitarsongs.core.entities.LibrarySection
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.model.SongRepository

object ShareItemsResolver {
    /**
     * Every kind of key is turned into song-author guid pairs, which callers pass to
     * getSongsByIds.
     */
    fun collectShareItems(dao: SongRepository, shareItems: SongListKey): List<SongAuthorGuid> {
        return when (shareItems) {
            is SongListKey.Empty -> {
                emptyList()
            }
            is SongListKey.MainList -> {
                shareItems.guids
            }
            is SongListKey.TypedList -> {
                // Unknown author guids add nothing. Each song found is paired with the author guid
                // it was found through.
                shareItems.guids.flatMap { authorGuid ->
                    val author = dao.getAuthorByGuid(authorGuid)
                    when (author) {
                        null -> emptyList()
                        else -> {
                            when (shareItems.type) {
                                // Fav sections read songs through getAuthorSongs and
                                // requireSongGuid. Every other section uses getSongsOfAuthorList
                                // and drops songs whose guid is null.
                                LibrarySection.Fav -> {
                                    dao.getAuthorSongs(author).map {
                                        it.requireSongGuid()
                                    }
                                }
                                else -> {
                                    dao.getSongsOfAuthorList(author).mapNotNull { it.guid }
                                }
                            }.map { SongAuthorGuid(it, authorGuid) }
                        }
                    }
                }

            }
            is SongListKey.Playlist -> {
                // Items of all playlists are concatenated in ids order, and a song present in two
                // playlists appears twice.
                shareItems.ids.flatMap { dao.getPlaylistItems(it) }.map {
                    it.toSongAuthor().toPair()
                }
            }
            is SongListKey.Favourites -> dao.getSongsList(true).map { it.toPair() }
            is SongListKey.MySongs -> dao.getSongsWithSystem(shareItems.withOwn).map { it.toPair() }
        }
    }
}
