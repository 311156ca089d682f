/*
 * Adds share handling to SharePresenter. A share action shares the songs behind the selected
 * positions, and each selection update enables or disables the share filter.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongHolder
import ru.garrimex.guitarsongs.core.entities.SongListKey
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

abstract class SharePresenter2(
    scope: Scope,
    protected val dataSource: SectionedList,
) : SharePresenter(scope) {

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)
        if (action == ItemAction.ShareItems) {
            share(getSongListKey(positions))
        }
    }

    /**
     * Sharing stays enabled only if the key is non-empty, no selected row is the empty author or a
     * hidden song, and canShare agrees. For example, positions [2, 5] with row 5 hidden stop the
     * loop at 5 and disable sharing.
     */
    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        var hiddenItem: Int? = null
        for (item in positions) {
            val old = dataSource.getItem(item)
            if (old == SongAuthor.getEmpty() || (old as? SongHolder)?.info?.isHidden == true) {
                hiddenItem = item
                break
            }
        }
        val songs = getSongListKey(positions)
        val canShareSongs = songs != SongListKey.Empty
            && hiddenItem == null
            && canShare(songs)

        currentView?.setFilterType(ItemAction.ShareItems, canShareSongs)
    }

    abstract fun getSongListKey(positions: List<Int>): SongListKey
}
