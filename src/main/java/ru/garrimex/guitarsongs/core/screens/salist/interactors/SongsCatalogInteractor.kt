/*
 * Exposes the repository's history as song lists, each paired with an empty string. A subscription
 * with empty handlers stays open from construction until the scope closes. Title is null, and
 * selection goes to ScrollPositionHelper.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.map
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class SongsCatalogInteractor(scope: Scope) : BaseInteractor(scope), SaListInteractor {
    override fun select(pos: VersionInfo) {
        ScrollPositionHelper.setScrollPos(this, pos)
    }

    override fun getSelected(): VersionInfo? = ScrollPositionHelper.getScrollPos(this)
    override val title: String? = null

    private val songs =
        (repository.loadHistory() as Observable<List<SongAuthor>>).map {
            Pair(it, "")
        }

    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>> {
        return songs
    }

    /**
     * Must follow songs, since Kotlin initializes properties top to bottom.
     */
    private val subscription = songs.subscribe({}, {})

    override fun onScopeClosed() {
        super.onScopeClosed()
        subscription.dispose()
    }
}
