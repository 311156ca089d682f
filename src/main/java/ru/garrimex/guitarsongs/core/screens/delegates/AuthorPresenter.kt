/*
 * Forwards a chosen author to the screen and to its sibling delegates. setAuthor writes the
 * author's name into the current view's query and then calls onSongSelected on each registered
 * delegate that implements SongSelectionListener.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter

class AuthorPresenter(scope: Scope) : CompositePresenter(scope) {

    init {
        // The handler accepts any view type, so it always claims the view by returning true.
        registerViewHandler(
            view = this
        ) { baseView ->
            view = baseView
            true
        }
    }

    private var view: BaseView? = null

    override fun detachView() {
        super.detachView()
        // The view is cleared after super.detachView so no stale view is kept once detached.
        this.view = null
    }

    fun setAuthor(author: GsAuthor) {
        currentView?.setQuery(author.name)
        getDelegates().filterIsInstance<SongSelectionListener>().forEach { songSelectionListener ->
            songSelectionListener.onSongSelected(author)
        }
    }

}
