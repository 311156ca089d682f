package ru.garrimex.guitarsongs.core.screens.authorlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongHolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper

/**
 * Path import matches AuthorPathsInteractor; only deleteAll differs.
 */
class AuthorPathsImportInteractor(scope: Scope) : BaseInteractor(scope), ListMapper, ListCompleter {
    override fun toSongsSingle(paths: List<String>): Single<List<SongHolder>> {
        return importer.importPaths(null, paths, -1)
    }

    override fun deleteAll(items: List<GsAuthor?>): Completable {
        // Removal goes through reorderAuthorSongs rather than the favorites update.
        return repository.reorderAuthorSongs(items, false, true)
    }
}
