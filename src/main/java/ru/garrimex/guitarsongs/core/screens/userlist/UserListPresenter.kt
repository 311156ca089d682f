/*
 * Shows the top-users list. When a view attaches, it shows progress, subscribes to the host's
 * Single and fills the router with Sender items, then switches to the list or to the empty state.
 * Item clicks pass the tapped Sender to the injected UserSelectionListener.
 */
package ru.garrimex.guitarsongs.core.screens.userlist

import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.presenters.BaseListPresenter

class UserListPresenter(
    scope: Scope,
    private val host: UserListHost,
) : BaseListPresenter(
        scope,
    ) {
    private val interactorLazy: UserSelectionListener by inject()

    init {
        registerViewHandler { _: BaseView ->
            showProgress()

            (host.getDispatcher() as Single<List<Sender>>).subscribe { showSongs(it) }.addDisposable()
            true
        }
    }

    private fun showSongs(songs: List<Sender>) {
        router.setItems(songs)
        if (router.count > 0) {
            showList()
        } else {
            showEmptyState()
        }
    }

    override fun onItemClick(position: Int) {
        // The position indexes the items set by showSongs, and the cast assumes that each item is
        // a Sender.
        getSongSelector().onUserSelected(router.getItem(position) as Sender)
    }

    private fun getSongSelector() = interactorLazy
}
