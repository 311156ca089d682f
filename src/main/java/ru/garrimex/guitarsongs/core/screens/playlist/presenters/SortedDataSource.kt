/*
 * Wraps a SectionedList of Playlist items so callers see SongAuthor. getItem converts each item,
 * and sort adapts a SongAuthor comparator through ItemComparator, which compares both items'
 * SongAuthor forms. Every other member is delegated unchanged.
 */
package ru.garrimex.guitarsongs.core.screens.playlist.presenters

import ru.garrimex.guitarsongs.core.entities.Playlist
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

class SortedDataSource(private val dataSource: SectionedList) : SectionedList by dataSource {
    @Suppress("UNCHECKED_CAST")
    override fun sort(comparator: Comparator<Any>) =
        dataSource.sort(ItemComparator(comparator as Comparator<SongAuthor>))
    override fun getItem(i: Int): SongAuthor = (dataSource.getItem(i) as Playlist).toSongAuthor()

    class ItemComparator(private val comparator: Comparator<SongAuthor>) : Comparator<Playlist> {
        override fun compare(p1: Playlist, p2: Playlist): Int {
            return comparator.compare(
                p1.toSongAuthor(),
                p2.toSongAuthor()
            )
        }
    }
}
