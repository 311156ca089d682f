/*
 * Passes news loading and read-marking straight to the repository, and forwards news emitted by
 * navigator.loadSettings() into the repository.
 */
package ru.garrimex.guitarsongs.core.screens.main.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribeAndForget
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class NewsInteractor (scope: Scope) : BaseInteractor(scope) {

    fun loadNewsItems() = repository.loadNewsItem()

    fun markNewsRead(newsItem: GsNews) = repository.markNewsRead(newsItem)

    fun subscribeToNews() {
        @Suppress("UNCHECKED_CAST")
        (navigator.loadSettings() as Single<GsNews?>).subscribe {
            // Null emissions are skipped; each non-null item is posted, and the result of posting
            // is not observed.
            if (it != null) {
                repository.postNews(it).subscribeAndForget()
            }
        }
    }
}
