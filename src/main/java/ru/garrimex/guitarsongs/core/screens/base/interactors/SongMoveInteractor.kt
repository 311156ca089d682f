/*
 * Completes a list action on SongAuthor items by splitting them into author-only entries and song
 * entries, then handling the two groups one after the other.
 */
package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.concatWith
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter

class SongMoveInteractor(scope: Scope) : BaseInteractor(scope), ListCompleter<SongAuthor> {




    override fun deleteAll(items: List<SongAuthor>): Completable {
        // Items without a song go to authors and the rest to songs, so each item lands in exactly
        // one group. The author update runs before the song removal.
        val authors = items.map { if (it.getSongOrNull() == null) it.getAuthor() else null }.filterNotNull()
        val songs = items.map{it.getSongOrNull()}.filterNotNull()
        val mixMode = preferences.isMixModeEnabled
        return repository.updateAuthors(authors, true, mixMode)
            .concatWith(repository.removeSongs(songs))
    }
}
