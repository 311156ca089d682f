/*
 * Exposes one author's favorite songs, as the repository returns them, through observeItems. A
 * subscription to that stream is held from construction until onScopeClosed disposes it. Selection
 * is delegated to ScrollPositionHelper, and title is null.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class AuthorSongsInteractor(scope: Scope, authorName: String) : BaseInteractor(scope), SaListInteractor {
    override fun select(pos: VersionInfo) {
        ScrollPositionHelper.setScrollPos(this, pos)
    }

    override fun getSelected(): VersionInfo? = ScrollPositionHelper.getScrollPos(this)
    override val title: String? = null
    private val songs =
        repository.loadFavoriteAuthorSongs(authorName) as Observable<Pair<List<SongAuthor>, String>>
    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>> {
        return songs
    }

    /**
     * Declared after songs, so that property is already initialized when subscribe runs. The
     * success and error handlers are both empty.
     */
    private val subscription = songs.subscribe({}, {})

    override fun onScopeClosed() {
        super.onScopeClosed()
        subscription.dispose()
    }
}
