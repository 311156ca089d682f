/*
 * Completes a list action by removing the songs behind the given items from history in one
 * repository call. Items whose getSongOrNull is null are skipped.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter

class SongUnlinkInteractor(scope: Scope) : BaseInteractor(scope),ListCompleter<SongAuthor> {

    override fun deleteAll(items: List<SongAuthor>): Completable {
        val songs = items.mapNotNull { it.getSongOrNull() }
        return repository.removeSongsFromHistory(songs)
    }
}
