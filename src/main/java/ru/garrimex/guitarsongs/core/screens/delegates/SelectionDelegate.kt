/*
 * Backs the copy-to-my-songs action for lists of authors. It reads GsAuthor items from the
 * sectioned data source at the given positions. The interactor loads their songs, and a toast
 * reports the count it emits.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.interactors.BulkInteractor
import ru.garrimex.platform.showToast

class SelectionDelegate(
    scope: Scope,
    private val dataSource: SectionedList,
    interactor: BulkInteractor,
) : CopyToMySongsDelegate(scope, interactor) {

    private fun showItem(n: Int) {
        getView()?.showToast(resources.songsCopiedMessage(n))
    }

    /**
     * Allows copying only when every selected author is a system author. An empty selection also
     * passes, and any non-GsAuthor item fails the cast.
     */
    override fun canCopy(positions: List<Int>): Boolean {
        val availableActions = positions.map { dataSource.getItem(it) as GsAuthor }
        return availableActions.firstOrNull { !it.isSystem } == null
    }

    override fun copyPositions(positions: List<Int>) {
        // The toast shows each count the interactor emits for the loaded songs.
        val availableActions = positions.map { dataSource.getItem(it) as GsAuthor }
        getInteractor2().loadSongs(availableActions)
            .subscribe { showItem(it) }
    }
}
