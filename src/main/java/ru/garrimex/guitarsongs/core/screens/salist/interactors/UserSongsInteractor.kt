/*
 * Lists one user's songs, loaded with or without hidden songs depending on whether the preferences
 * allow abusive songs. A subscription to them is held until the scope closes. Selection is
 * delegated to ScrollPositionHelper.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.observable.Observable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.VersionInfo
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class UserSongsInteractor(scope: Scope, private val userName: String) : BaseInteractor(scope), SaListInteractor {
    override fun select(pos: VersionInfo) {
        ScrollPositionHelper.setScrollPos(this, pos)
    }

    override fun getSelected(): VersionInfo? = ScrollPositionHelper.getScrollPos(this)
    /**
     * An empty userName falls back to fileUtils.defaultUserName for the title only, while the load
     * still receives the empty name.
     */
    override val title = if(userName.isNotEmpty()) userName else fileUtils.defaultUserName
    private val showHidden = preferences.isAbusiveSongsAllowed
    private val songs =
        repository.loadUserSongs(userName, showHidden) as Observable<Pair<List<SongAuthor>, String>>

    override fun observeItems(): Observable<Pair<List<SongAuthor>, String>> {
        return songs
    }

    private val subscription = songs.subscribe({}, {})

    override fun onScopeClosed() {
        super.onScopeClosed()
        subscription.dispose()
    }
}
