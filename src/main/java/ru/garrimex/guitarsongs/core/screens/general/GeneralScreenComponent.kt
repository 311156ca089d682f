/*
 * Builds the general screen's presenters from the Koin scope and registers each one with the
 * screen through setDelegate.
 */
package ru.garrimex.guitarsongs.core.screens.general

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.general.presenters.ClearDbDialogPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.DatabaseImportPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.FaqPresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel

class GeneralScreenComponent(
    scope: Scope,
    screenModule: MainViewModel
) : BaseScreen(scope, screenModule) {

    fun createGeneralPresenter(boolean: Boolean): DatabaseImportPresenter {
        // The boolean becomes the import presenter's Koin parameter, while the clear-database
        // dialog presenter attached to it always gets false.
        val presenter = scope.get<DatabaseImportPresenter>(parameters = { parametersOf(boolean) })
        presenter.addDelegate(scope.get<ClearDbDialogPresenter>(parameters = { parametersOf(false) }))
        // Each create call adds its presenter to the screen's delegates.
        setDelegate(presenter)
        return presenter
    }

    fun createPolicyPresenter(): FaqPresenter {
        // The FAQ presenter follows the same pattern without parameters: it is resolved,
        // registered, then returned.
        return scope.get<FaqPresenter>().also { setDelegate(it) }
    }
}
