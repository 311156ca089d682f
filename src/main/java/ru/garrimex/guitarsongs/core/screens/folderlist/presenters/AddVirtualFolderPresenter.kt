/*
 * Adds a folder backed by a location the user picks, gated on the FullPro feature. With the
 * feature, the AddVirtualFolder action sets a flag and opens a URL taken from the save-task
 * settings. Without it, the action dispatches the buy action instead. The result returns through
 * handleResult, which acts only for PickFolderScreen while the flag is set. It then creates the
 * folder, passing true as the second argument, and clears the flag.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logStatistic
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getStringListOrUris
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderInteractor
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter

class AddVirtualFolderPresenter(scope: Scope, private val folderInteractor: FolderInteractor,
								private val actionControlInteractor: ParentActionPresenter,
								private val router: FolderListRouting):
	BasePresenter2(scope), ScreenRouter{

	// set while the folder picker opened by this presenter awaits a result
	private var awaitingPickFolder = false

	override fun onResume() {
		super.onResume()
		currentView?.setSortOrder(MenuAction.AddVirtualFolder, true)
	}


	override fun isFeatureAvailable(action: MenuAction): Boolean {
		// Returns true in both branches, so the action counts as handled even when the user is
		// sent to purchase.
		return if (action == MenuAction.AddVirtualFolder){
			if (filesInteractor.isAvailableFor(PurchaseFeature.FullPro)) {
				// Set before opening the URL so the matching result is accepted in handleResult.
				awaitingPickFolder = true
				val path = settings.saveTask.path
				router.openUrl(path)
				logger2.logUsage("FoldLF", "append_virtual_folder")
			}else actionControlInteractor.dispatchAction(MenuAction.BuyFullProFeature)
			true
		}else super.isFeatureAvailable(action)
	}

	/**
	 * Busy state and dialog close need no handling here; both are no-ops.
	 */
	override fun setBusy(z: Boolean) = Unit

	override fun onCloseDialog() = Unit

	override fun handleResult(location: ScreenType, data: IntentBundle) {
		if (location == ScreenType.PickFolderScreen && awaitingPickFolder){
			val paths = data.getStringListOrUris(BundleKey.Paths)
			// Only the first path is used. For example, null, [] or ["", "/x"] create nothing but
			// still clear the flag below.
			if (paths != null && paths.isNotEmpty() && paths[0].isNotEmpty()){
				val path = paths[0]
				try{
					// The request for the path is deleted before the folder is created. An
					// ErrorCodeException thrown synchronously by either call is logged.
					settings.createRequest(path).delete()
					folderInteractor.createFolder(path, true).subscribe { folder ->
						analytics.logStatistic("appendVirtFolder", folder.name)
					}
				}catch (error: ErrorCodeException){
					logger2.errorWithThrowable("Error", error)
				}
			}
			// Cleared on every PickFolderScreen result, so a later result without a new request is
			// ignored.
			awaitingPickFolder = false
		}
	}

}
