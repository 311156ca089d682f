/*
 * Appends the export text of a shared selection to the caller's builder. Songs resolved by
 * ShareItemsResolver are loaded with getSongsByIds and exported one by one. Favourites then add a
 * favourites block, and playlists add a setlist block per folder.
 */
package ru.garrimex.guitarsongs.provider

import ru.garrimex.guitarsongs.converters.TextExporter
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.model.SongRepository

object ShareTextBuilder {
    fun appendShareItems(
        dao: SongRepository,
        builder: StringBuilder,
        shareItems: SongListKey
    ) {
        val converter = TextExporter(dao)
        val shareSongs = ShareItemsResolver.collectShareItems(dao, shareItems).let(dao::getSongsByIds)
        shareSongs.forEach {
            builder.append(converter.exportSong(it))
        }
        when (shareItems) {
            is SongListKey.Favourites -> builder.append(converter.exportFavorites(shareSongs))
            is SongListKey.Playlist -> {
                // Ids for which getFolder returns null are skipped, and each folder's items are
                // queried again for its setlist.
                shareItems.ids.mapNotNull(dao::getFolder).forEach { folder ->
                    builder.append(converter.exportSetlists(folder, dao.getPlaylistItems(folder.id)))
                }
            }
            else -> {
            }
        }
    }
}
