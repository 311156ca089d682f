package ru.garrimex.guitarsongs.core.screens.main

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.main.presenters.AdsPresenter

/**
 * The ads of an ad activity: open() adds the presenter that shows its banners.
 */
class AdSession(scope: Scope, screenModule: MainViewModel) : BaseScreen(scope, screenModule) {

    fun open() {
        setDelegate(AdsPresenter(scope, scope.get()))
    }
}
