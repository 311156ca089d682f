/*
 * Builds the user-list presenter from the Koin scope, attaches a SyncPresenter created with a
 * false parameter as its delegate, and then registers the presenter with the base screen.
 */
package ru.garrimex.guitarsongs.core.screens.userlist

import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.presenters.SyncPresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel

class UserListFactory(
    scope: Scope,
    screenModule: MainViewModel,
) : BaseScreen(scope, screenModule) {
    private fun createFalseParam() =
        parametersOf(
            false,
        )

    fun createPresenter(): UserListPresenter {
        val presenter = scope.get<UserListPresenter>()
        presenter.addDelegates(
            scope.get<SyncPresenter>(
                parameters = { createFalseParam() },
            ),
        )
        // The presenter is registered only after its sync delegate is attached.
        setDelegate(presenter)
        return presenter
    }
}
