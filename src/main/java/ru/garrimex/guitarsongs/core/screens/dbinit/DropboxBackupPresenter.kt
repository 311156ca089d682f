/*
 * Handles saving a backup to Dropbox from the initialization flow. One view handler keeps a
 * DbInitRouter view. A second handler, run for any view, starts loading recent items; on success
 * it shows a saved message and opens the main screen. startBackup asks for a Dropbox login first
 * when unauthorized, and otherwise opens the player on the Dropbox backup path. A picked-files
 * result deletes the first picked path.
 */
package ru.garrimex.guitarsongs.core.screens.dbinit

import org.koin.core.component.inject
import org.koin.core.scope.Scope
import ru.garrimex.dropbox.DropboxStorage
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.platform.showToast

class DropboxBackupPresenter(scope: Scope, private val router: MainRouter) :
    CompositePresenter(scope) {

    init {
        registerViewHandler {
            var isHandled = false
            if (it is DbInitRouter) {
                isHandled = true
                view = it
            }
            isHandled
        }

        // Returns true for every view, and each time it runs, a new loadRecent subscription is
        // added to the disposables.
        registerViewHandler {
            interactor.loadRecent().subscribe(
                {
                    view?.showToast(resources.backupSavedMessage())
                    router.openMainScreen()
                },
                {
                    view?.let { v -> ScreenMessages.showError(v, resources, it, isLocal = false) }
                }
            ).addDisposable()
            true
        }
    }

    private var view: DbInitRouter? = null
    private val dropbox: DropboxStorage by inject()

    fun startBackup() {
        if (!dropbox.isAuthorized()) {
            // Without an attached view, nothing happens here, and the backup is not opened either.
            view?.let { dropbox.startLogin(it) }
            return
        }
        router.openPlayer("dropbox:///", "gs/backup")
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when (action) {
            MenuAction.Back -> true
            else -> super.isFeatureAvailable(action)
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        when (location) {
            ScreenType.PickFilesScreen -> {
                val paths = data.getStringListOrUris(BundleKey.Paths)
                // Null or empty path lists are ignored; when several paths are picked, only the
                // first is deleted.
                if (!paths.isNullOrEmpty()) {
                    interactor.deleteItem(paths[0])
                }
            }
            else -> Unit
        }
    }

    fun finish() {
        // Marks storage as my-songs-only before leaving for the main screen.
        storage.setMySongsOnly()
        router.openMainScreen()
    }
}
