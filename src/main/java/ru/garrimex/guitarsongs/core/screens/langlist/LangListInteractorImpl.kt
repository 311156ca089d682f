/*
 * Loads the language list from the repository and returns each element passed through its copy().
 * The repository's Single is cast to Single<List<GsLanguage>>, so the element type is not checked
 * at this point.
 */
package ru.garrimex.guitarsongs.core.screens.langlist

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.mapSingle
import ru.garrimex.concurrency.single.Single
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class LangListInteractorImpl(scope: Scope) : BaseInteractor(scope), LanguageListInteractor {

    override fun loadLanguages(reload: Boolean): Single<List<GsLanguage>> {
        @Suppress("UNCHECKED_CAST")
        val single = repository.loadLanguages(reload) as Single<List<GsLanguage>>
        return single.mapSingle { langs ->
            copyLangs(langs)
        }
    }

    private fun copyLangs(lang: List<GsLanguage>): List<GsLanguage> {
        return lang.map { it.copy() }
    }
}
