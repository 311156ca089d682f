/*
 * Exposes an author's songs for one ownership type, loaded by repository.loadAuthorSongs, as a
 * list paired with a string. A subscription opened during construction lives until the scope
 * closes. Selection goes to ScrollPositionHelper, and title is null.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class AuthorTypeSongsInteractor(scope: Scope, authorName: String, type: SongOwnership) : BaseInteractor(scope),
    SaListInteractor {
    override fun select(pos: VersionInfo) {
        ScrollPositionHelper.setScrollPos(this, pos)
    }

    override fun getSelected(): VersionInfo? = ScrollPositionHelper.getScrollPos(this)
    override val title: String? = null
    private val songs =
        repository.loadAuthorSongs(authorName, type) as Observable<Pair<List<SongAuthor>, String>>
    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>> {
        return songs
    }

    /**
     * Declared after songs so that the property is initialized when subscribe runs. Both handlers
     * are empty, and super.onScopeClosed runs before dispose.
     */
    private val subscription = songs.subscribe({}, {})

    override fun onScopeClosed() {
        super.onScopeClosed()
        subscription.dispose()
    }
}
