package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter

/**
 * Deleting from the history list only removes the history entries; the songs stay where they are.
 */
class SongCopyInteractor(scope: Scope) : BaseInteractor(scope), ListCompleter<SongAuthor> {

    override fun deleteAll(items: List<SongAuthor>): Completable =
        repository.removeSongsFromHistory(items.mapNotNull { it.getSong() })
}
