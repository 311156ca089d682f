package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter

/**
 * Deleting from the favourites list takes the songs out of favourites; the songs themselves stay.
 */
class FavoriteSongMoveInteractor(scope: Scope) : BaseInteractor(scope), ListCompleter<SongAuthor> {

    override fun deleteAll(items: List<SongAuthor>): Completable =
        repository.setSongsFavorite(items.map { it.requireSongGuid() }, false)
}
