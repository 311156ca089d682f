/*
 * Drives the database initialization screen. Once a DbInitView attaches, it watches the database
 * state from storage and routes to favorites or the main screen when initialization settles.
 * Errors carrying a code are shown on the view, while any other error is rethrown from the
 * subscriber. The presenter detaches itself from the router while its view is attached and
 * reattaches as list presenter when the view goes.
 */
package ru.garrimex.guitarsongs.core.screens.dbinit

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.RoutingLogger
import ru.garrimex.guitarsongs.core.model.SongsModel.InitState
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter

class DbInitPresenter(scope: Scope, private val router: MainRouter) : CompositePresenter(scope) {

    init {
        registerViewHandler {
            var isHandled = false
            if (it is DbInitView) {
                isHandled = true
                view = it
                router.detachPresenter(this)
                view?.setText(resources.initializingMessage())
                // The subscription is tied to the presenter's disposables. State changes go to
                // handleState, and only ErrorCodeException is handled here.
                storage.getDbState().subscribe(
                    { handleState(it) },
                    {
                        if (it is ErrorCodeException) {
                            showError(it)
                        }
                        else {
                            throw it
                        }
                    },
                ).addDisposable()
            }
            isHandled
        }
    }

    private fun showError(exception: ErrorCodeException) {
        val inits = view ?: return
        // Code 25 shows the no-database text. Any other code shows the exception text with
        // progress visible and reinitializes the logger.
        if (exception.errorCode == 25) {
            inits.setText(resources.noDatabaseMessage())
            inits.setLoading(false)
        } else {
            inits.setLoading(false)
            inits.setText(exception.toString())
            inits.setProgressVisible(true)
            // Throws ClassCastException unless logger2 is a RoutingLogger.
            repository.reinitLogger(logger2 as RoutingLogger, true)
        }
    }

    private var view: DbInitView? = null

    private fun handleState(state: InitState) {
        when (state) {
            // Uninitialized waits for a later state; both the complete and my-songs-only states
            // lead to the main screen.
            InitState.Uninitialized -> {}
            InitState.DbIsEmpty -> router.openFavorites()
            InitState.InitComplete, InitState.MySongsOnly -> router.openMainScreen()
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val v = view ?: return false
        return when (action) {
            MenuAction.Back -> {
                // Back is always consumed while a view is attached, but it closes everything only
                // once the database reports initialized.
                if (v.isDbInitialized) {
                    router.closeAll()
                }
                true
            }
            else -> super.isFeatureAvailable(action)
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
        router.attachListPresenter(this)
    }
}
