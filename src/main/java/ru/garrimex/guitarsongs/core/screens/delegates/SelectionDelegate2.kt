/*
 * Allows copying of selected rows in a sectioned list only when every row is a system entry backed
 * by a song. The copy runs in bulk through the interactor, and a toast then shows the count it
 * reports.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.interactors.BulkInteractor
import ru.garrimex.platform.showToast

class SelectionDelegate2(scope: Scope,
                         private val dataSource: SectionedList,
                         interactor: BulkInteractor
) : CopyToMySongsDelegate(scope, interactor) {

    override fun canCopy(positions: List<Int>): Boolean {
        // Each position must point to a SongAuthor; any other item type throws ClassCastException.
        val list = positions.map {
            dataSource.getItem(it.toInt()) as SongAuthor
        }
        // all() is true for an empty list, so an empty selection counts as copyable.
        return list.all {
            it.getSongOrNull() != null && it.isSystem
        }
    }

    override fun copyPositions(positions: List<Int>) {
        val list = positions.map {
            dataSource.getItem(it.toInt()) as SongAuthor
        }
        getInteractor2().removeSongs(list)
            .subscribe { count ->
                getView()?.let {
                    it.showToast(resources
                        .songsCopiedMessage(count))
                }
            }
    }

}
