/*
 * Completes a list action on authors with a single updateAuthors call, passing true and the mix
 * mode setting as read at call time.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter

class SongRemoveInteractor(scope: Scope) : BaseInteractor(scope), ListCompleter<GsAuthor> {


    override fun deleteAll(items: List<GsAuthor>): Completable {
        val mixMode = preferences.isMixModeEnabled
        return repository.updateAuthors(items, true, mixMode)
    }
}
