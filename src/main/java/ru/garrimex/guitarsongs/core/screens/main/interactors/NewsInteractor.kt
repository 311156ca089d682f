package ru.garrimex.guitarsongs.core.screens.main.interactors

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribeAndForget
import ru.garrimex.guitarsongs.core.entities.GsNews
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class NewsInteractor (scope: Scope) : BaseInteractor(scope) {

    fun loadNewsItems() = getRepository().loadNewsItems()

    fun markNewsRead(newsItem: GsNews) = getRepository().markNewsRead(newsItem)

    fun subscribeToNews() {
        // Each non-null news item is posted to the repository. The post is not awaited and its
        // errors are not handled here.
        newsSource().bind<GsNews>().subscribe {
            if (it != null) {
                getRepository().postNews(it).subscribeAndForget()
            }
        }
    }
}
