/*
 * Completes a list action by setting favorite to false for the songs behind the given items.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter

class SongSelectionInteractor(scope: Scope) : BaseInteractor(scope), ListCompleter<SongAuthor> {

    override fun deleteAll(items: List<SongAuthor>): Completable {
      // Items without a song guid are skipped, so if no item has one, an empty list is passed on.
      val guids=   items.mapNotNull { it.getSongGuid() }
        return repository.setSongsFavorite(guids,false)
    }
}
