/*
 * Remembers the last author announced through onSongSelected and, when the GoToAuthor menu action
 * arrives, opens that author through showAuthor from AuthorDelegate.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction

class GoToAuthorDelegate(scope: Scope
) : AuthorDelegate(scope), SongSelectionListener {

    private var author: GsAuthor? = null
    override fun onStart() {
        super.onStart()
        currentView?.setSortOrder(MenuAction.GoToAuthor, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        when(action) {
            MenuAction.GoToAuthor -> {
                // With no author selected yet, the action reports false (not handled) and nothing
                // is shown.
                showAuthor(author ?: return false)
                return true
            }
            else -> return super.isFeatureAvailable(action)
        }
    }

    override fun onSongSelected(author: GsAuthor) {
        this.author = author
    }
}
