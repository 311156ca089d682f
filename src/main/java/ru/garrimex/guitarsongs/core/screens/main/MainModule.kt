package ru.garrimex.guitarsongs.core.screens.main

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.presenters.BillingPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.SyncPresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.main.interactors.NewsInteractor
import ru.garrimex.guitarsongs.core.screens.main.presenters.AdDialogPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.BiaPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.CloudPromptPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.DbOutOfDatePresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.DisableAdsPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.FacebookDialogPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.LanguagesPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainMenuPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainScopedPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.NewsPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.PolicyPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.QuitAppPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.RateAppPresenter

/**
 * The screen module of an activity's scope. load() adds the presenters every task activity has
 * (sync progress, policy acceptance, purchases); the main screen adds its drawer and its prompts.
 */
class MainModule(scope: Scope, screenModule: MainViewModel, private val router: MainRouter) :
    BaseScreen(scope, screenModule) {

    fun load() {
        setDelegate(SyncPresenter(scope, scope.get()))
        setDelegate(PolicyPresenter(scope, scope.get()))
        setDelegate(BillingPresenter(scope, router))
    }

    /**
     * The drawer's presenter; the activity hands it the selected items.
     */
    fun createDrawerPresenter(): MainMenuPresenter {
        val presenter = MainMenuPresenter(scope, router)
        setDelegate(presenter)
        return presenter
    }

    /**
     * The main screen's prompts: news, rating, support group, languages, quit, Play services,
     * billing, out-of-date database and the ad offers.
     */
    fun createMenuPresenter(): MainScopedPresenter {
        val presenter = MainScopedPresenter(scope)
        presenter.addDelegates(
            NewsPresenter(scope, NewsInteractor(scope), router),
            RateAppPresenter(scope, router),
            FacebookDialogPresenter(scope, router),
            LanguagesPresenter(scope, scope.get(), router),
            QuitAppPresenter(scope, router),
            CloudPromptPresenter(scope),
            BiaPresenter(scope),
            DbOutOfDatePresenter(scope),
            DisableAdsPresenter(scope, router),
            AdDialogPresenter(scope),
        )
        setDelegate(presenter)
        return presenter
    }
}
