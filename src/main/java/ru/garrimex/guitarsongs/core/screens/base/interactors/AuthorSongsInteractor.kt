package ru.garrimex.guitarsongs.core.screens.base.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor

/**
 * Both calls go straight to the repository, with no filtering or settings applied here.
 */
class AuthorSongsInteractor(scope: Scope) : BaseInteractor(scope), BulkInteractor{

    override fun loadSongs(authors: List<GsAuthor>): Single<List<SongAuthor>> =
        repository.processAuthors(authors)

    override fun removeSongs(sas: List<SongAuthor>): Single<List<SongAuthor>> =
        repository.updateSongsStatus(sas)
}
