/*
 * Gives an author list two operations. It maps a list of paths to songs through the navigator's
 * search, and it removes authors by passing them to repository.updateAuthors with the flags false
 * and true.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.Completable
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongHolder
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListCompleter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ListMapper

class AuthorPathsImportInteractor(scope: Scope) : BaseInteractor(scope), ListMapper, ListCompleter<GsAuthor?> {
    override fun toSongsSingle(paths: List<String>): Single<List<SongHolder>> {
        // The search result is cast to a single of song holders without a check, so a different
        // element type only fails once the elements are used.
        return navigator.search(null, paths, -1) as Single<List<SongHolder>>
    }

    override fun deleteAll(items: List<GsAuthor?>): Completable {
        // Null entries are dropped first, so an all-null list hands the repository an empty list.
        return repository.updateAuthors(items.filterNotNull(), false, true)
    }
}
