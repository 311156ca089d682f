/*
 * Holds a Koin scope linked to the given holder's scope and resolves the main screen's presenter,
 * router and other objects from it. Child presenters join the injected AdsBackPresenter as
 * delegates, and a bundle passed to restoreBundle is kept so that delegates attached later still
 * receive it.
 */
package ru.garrimex.guitarsongs.core.screens.main

import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.getOrCreateScope
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.screens.base.BundleHandler
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdsBackPresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dbinit.DbInitScreenModule

class MainViewModel(viewModelModule: KoinScopeHolder) : KoinScopeComponent {
    override val scope: Scope by getOrCreateScope()
    private val mainPresenter : AdsBackPresenter by inject()
    private val mainRouter : MainRouter by inject()
    private var bundle : IntentBundle? = null

    init {
        // Linking lets lookups in this scope fall back to the holder's scope for definitions not
        // declared here.
        scope.linkTo(viewModelModule.scope)
    }

    fun attachDelegate(presenter: CompositePresenter) {
        this.mainPresenter.addDelegate(presenter)
        // Hands over the kept bundle, if there is one, so a delegate attached after restoreBundle
        // still gets the saved state.
        restoreDelegate(presenter)
    }

    fun detachDelegate(presenter: CompositePresenter) {
        this.mainPresenter.removeDelegate(presenter)
    }

    fun dbInitScreens() : DbInitScreenModule = scope.get { dbInitParams() }

    private fun dbInitParams() = parametersOf(this)

    private fun interactorParams() = parametersOf(this)

    /**
     * This is a getter, so each read asks the scope again, passing this view model as the
     * parameter.
     */
    val interactor : MainModule get() = scope.get { interactorParams() }

    val session : AdSession get() = scope.get { interactorParams() }

    val router : MainRouter get() = mainRouter

    val presenter : AdsBackPresenter get() = mainPresenter

    override fun closeScope() {
        scope.close()
    }

    fun restoreDelegate(presenter: BasePresenter) {
        bundle?.let {
            if (presenter is BundleHandler) {
                presenter.saveBundle(it)
            }
        }
    }

    fun restoreBundle(bundle: IntentBundle) {
        this.bundle = bundle
        // The calls are paired crosswise: restoreBundle calls the presenter's saveBundle, and
        // saveBundle calls its restoreBundle. In MainMenuPresenter, saveBundle reads state out of
        // the bundle and restoreBundle writes it in.
        mainPresenter.saveBundle(bundle)
    }

    fun saveBundle(bundle: IntentBundle) {
        mainPresenter.restoreBundle(bundle)
    }
}
