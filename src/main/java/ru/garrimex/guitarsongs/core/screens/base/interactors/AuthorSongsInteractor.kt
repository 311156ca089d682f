package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor

/**
 * Both calls go straight to the repository, with no filtering or settings applied here. Each
 * yields the number of songs copied to my songs.
 */
@Suppress("UNCHECKED_CAST")
class AuthorSongsInteractor(scope: Scope) : BaseInteractor(scope), BulkInteractor{

    override fun loadSongs(authors: List<GsAuthor>): Single<Int> =
        repository.copyAuthorsToMySongs(authors) as Single<Int>

    override fun removeSongs(sas: List<SongAuthor>): Single<Int> =
        repository.copySongsToMySongs(sas) as Single<Int>
}
