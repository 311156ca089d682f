/*
 * Builds the share key for the selected rows of a sectioned list. The key is Empty when any
 * selected row lacks a song. Otherwise it is the main-list key, built from each row's song and
 * author GUID pair in selection order.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthorGuid
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.SharePresenter2

class SaListDiffPresenter(
    scope: Scope,
    dataSource: SectionedList
) : SharePresenter2(scope, dataSource) {

    // Any selected item without a song makes the whole selection unshareable
    override fun getSongListKey(positions: List<Int>): SongListKey {
        // The first pass stops at the first songless row. The second pass runs only when there is
        // none and maps every position. Every item is cast to SongAuthor. For example, positions
        // [0, 2] with both songs present give MainList with two SongAuthorGuid entries.
        return positions
            .firstOrNull {
                (dataSource.getItem(it) as SongAuthor).getSong() == null
            }?.let { SongListKey.Empty } ?: SongListKey.MainList(
            positions.map {
                (dataSource.getItem(it) as SongAuthor).let { saItem ->
                    SongAuthorGuid(
                        songGuid = saItem.requireSongGuid(),
                        authorGuid = saItem.requireAuthorGuid(),
                    )
                }
            })
    }
}
