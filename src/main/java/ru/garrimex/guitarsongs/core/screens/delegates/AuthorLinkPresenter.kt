package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.screens.base.SectionedList

/**
 * Opens the author of the one selected list item (ItemAction.GoToAuthor). The items are authors
 * or song/author links.
 */
class AuthorLinkPresenter(scope: Scope, private val dataSource: SectionedList) : AuthorDelegate(scope) {

    /**
     * Null unless exactly one position is given and its item has an author.
     */
    private fun authorAt(positions: List<Int>): GsAuthor? =
        when (val item = positions.singleOrNull()?.let { dataSource.getItem(it) }) {
            is GsAuthor -> item
            is SongAuthor -> item.getAuthor()
            else -> null
        }

    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        currentView?.setFilterType(ItemAction.GoToAuthor, authorAt(positions) != null)
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)
        if (action == ItemAction.GoToAuthor) {
            authorAt(positions)?.let { showAuthor(it) }
        }
    }
}
