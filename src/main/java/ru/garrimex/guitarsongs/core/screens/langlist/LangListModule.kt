package ru.garrimex.guitarsongs.core.screens.langlist

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel

/**
 * Creates the presenter from the Koin scope and passes it to setDelegate before returning it.
 */
class LangListModule(scope: Scope, screenModule: MainViewModel) : BaseScreen(scope, screenModule) {

    fun createPresenter(): LangListPresenter {
        return scope.get<LangListPresenter>().also<LangListPresenter> {
            setDelegate(it)
        }
    }
}
