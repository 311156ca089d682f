/*
 * Creates a SearchInteractor with one dependency resolved from the scope p1, which Koin supplies;
 * p2 is unused.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.search.SearchInteractor

class SearchScoped : (Scope, ParametersHolder) -> SearchInteractor {

    override fun invoke(p1: Scope, p2: ParametersHolder): SearchInteractor {
        return SearchInteractor(p1.get())
    }
}
