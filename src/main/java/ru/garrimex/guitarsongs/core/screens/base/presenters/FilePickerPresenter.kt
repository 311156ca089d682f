/*
 * Starts a file import from the ImportFromFile menu action and imports the picked paths when the
 * picker screen returns. isFeatureAvailable sets the screenState flag and routes to a path from
 * the injected DeviceEnvironment. handleResult acts only on a PickFilesScreen result while that
 * flag is set: it passes the paths to importInteractor and reports the count or the error on the
 * current FilterView.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.showError
import ru.garrimex.platform.showToast

open class FilePickerPresenter constructor(
    scope: Scope,
    private val importInteractor: ListMapper,
    private val router: RouterPresenter
) : BasePresenter2(scope), ScreenRouter {

    /**
     * True only between starting the picker here and the next PickFilesScreen result, so picker
     * results not started by this presenter are ignored.
     */
    private var screenState: Boolean = false

    override fun onStart() {
        super.onStart()
        // Passes the import action and the stored enabled flag to the view; nothing happens when
        // no FilterView is attached.
        currentView?.setSortOrder(MenuAction.ImportFromFile, isEnabled2())
    }

    override fun isFeatureAvailable(action: MenuAction) : Boolean {
        return when (action) {
            MenuAction.ImportFromFile -> {
                screenState = true
                router.onLinkClick(settings.saveTask.path)
                true
            }
            else -> super.isFeatureAvailable(action)
        }
    }

    override fun handleResult(location: ScreenType, data: IntentBundle) {
        if (location == ScreenType.PickFilesScreen && screenState) {
            data
                .getStringListOrUris(BundleKey.Paths)
                ?.let { it ->
                    importInteractor
                        .toSongsSingle(it)
                        .subscribe(
                            {
                                showImportedMessage(it as Int)
                            },
                            {
                                showImportError(it)
                            }
                        )
                }
            // Cleared even when the bundle holds no paths, so each pick leads to at most one
            // import.
            screenState = false
        }
    }

    private fun showImportedMessage(total: Int) {
        currentView?.showToast(resources.importedFilesMessage(total))
    }

    private fun showImportError(error: Exception) {
        currentView?.run {
            showError(this@FilePickerPresenter.resources, error, false)
        }
    }
}
