/*
 * Opens the add-song screen with a blank song pre-filled with the author last passed to
 * onSongSelected. This happens when the AddSong menu action is queried. On resume it passes
 * AddSong with true to the view's setSortOrder.
 */
package ru.garrimex.guitarsongs.core.screens.salist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.delegates.SongSelectionListener

class AddSongPresenter(
    scope: Scope,
    private val router: MainRouter,
) : BasePresenter2(scope),
    SongSelectionListener {
    /**
     * Only onSongSelected sets this, and the AddSong branch reads it. A selection must arrive
     * before that query, or reading the lateinit property throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentAuthor: GsAuthor

    override fun onResume() {
        super.onResume()
        currentView?.setSortOrder(MenuAction.AddSong, true)
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        // Querying AddSong performs the action: it navigates, logs usage and returns true. Any
        // other action is answered by the base class.
        if (action == MenuAction.AddSong) {
            router.openSongAdd(SongAuthor().apply {
                setSong(Song())
                // The author is wrapped in a new GsAuthor built from currentAuthor rather than
                // passed as is.
                setAuthor(GsAuthor(currentAuthor))
            })
            logger2.logUsage("MyAuthPF", "add_empty")
            return true
        }
        return super.isFeatureAvailable(action)
    }

    override fun onSongSelected(author: GsAuthor) {
        currentAuthor = author
    }

}
