/*
 * Presents a song's comment lines and a filter title, reacting to views as they attach. Each view
 * handler claims a view only when it matches its type, and then returns true. The first stores the
 * comments view and subscribes to the interactor's loaded lines. The second fills a filter view's
 * query with the interactor's title, and a selected comment's username goes to the router.
 */
package ru.garrimex.guitarsongs.core.screens.songcomments

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.userlist.UserSelectionListener

class CommentsListPresenter(
    scope: Scope,
    private val commentsInteractor: SongCommentsInteractor,
    private val router: UserSelectionListener
) : CompositePresenter(scope), SongCommentsView.Listener {

    private var view: SongCommentsView? = null
    val listState = ItemList()

    init {

        registerViewHandler {
            if (it is SongCommentsView) {
                view = it
                commentsInteractor.loadComments().subscribe {
                    // This goes through the nullable field, so lines that arrive after detachView
                    // are dropped rather than shown.
                    view?.showComments(it)
                }
                return@registerViewHandler true
            }
            return@registerViewHandler false
        }

        registerViewHandler {
            if (it is FilterView) {
                it.setQuery(commentsInteractor.title)
                return@registerViewHandler true
            }
            return@registerViewHandler false
        }
    }

    override fun onCommentSelected(username: String) {
        router.onUserSelected(Sender(username, 0))
    }

    override fun detachView() {
        super.detachView()
        view = null
    }
}
