/*
 * Builds the presenters for the database initialization screen, registering each one as the
 * screen's delegate before returning it.
 */
package ru.garrimex.guitarsongs.core.screens.dbinit

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.general.presenters.ClearDbDialogPresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel

class DbInitScreenModule(scope: Scope, screenModule: MainViewModel, private val mainRouter: MainRouter):
    BaseScreen(scope, screenModule)
{
    fun dbInitPresenter(): DbInitPresenter {
        val presenter = DbInitPresenter(scope, mainRouter)
        // The clear-database dialog presenter is composed into the init presenter and set to close
        // when it succeeds.
        presenter.addDelegate(ClearDbDialogPresenter(scope, mainRouter, closeOnSuccess = true))
        setDelegate(presenter)
        return presenter
    }

    fun dropboxBackupPresenter(): DropboxBackupPresenter {
        val presenter = DropboxBackupPresenter(scope, mainRouter)
        setDelegate(presenter)
        return presenter
    }
}
