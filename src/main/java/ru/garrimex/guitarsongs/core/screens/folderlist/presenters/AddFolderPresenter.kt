/*
 * Lets the user create a new folder through a text-input dialog. The AddPlFolder action asks the
 * attached FolderListScreen to open the dialog under this presenter's tag. When a dialog with that
 * tag is selected, it is bound with this presenter as its input handler, and submitted text goes
 * to the folder interactor. The view and dialog are released on detach.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logStatistic
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderInteractor

class AddFolderPresenter(scope: Scope, private val folderInteractor: FolderInteractor):
	BasePresenter2(scope), TextInputHandler{

	private var view: FolderListScreen? = null
	private var dialog: TextInputView? = null

	init {
		// Answers true only for a FolderListScreen, which is stored so the dialog can be opened
		// later.
		registerViewHandler {
			if (it is FolderListScreen){
				view = it
				true
			}else false
		}
	}

	/**
	 * Puts this presenter's dialog tag first, ahead of the tags the base class reports.
	 */
	override fun getItems(): List<String> =
		ArrayList<String>().apply {
			add(NEW_FOLDER_DIALOG_TAG)
			addAll(super.getItems())
		}

	/**
	 * True whenever a dialog is bound; otherwise the base class decides.
	 */
	override fun isEmpty2(): Boolean = dialog != null || super.isEmpty2()

	override fun onResume() {
		super.onResume()
		currentView?.setSortOrder(MenuAction.AddPlFolder, true)
	}

	override fun isFeatureAvailable(action: MenuAction): Boolean {
		// AddPlFolder opens the dialog with an empty initial text and sentence capitalisation. It
		// returns true even when no view is attached.
		return if (action == MenuAction.AddPlFolder){
			view?.showTagsDialog(NEW_FOLDER_DIALOG_TAG, resources.newFolderDialogTitle(),
				setOf(InputKind.CLASS_TEXT, InputKind.TYPE_TEXT_FLAG_CAP_SENTENCES), "")
			true
		}else super.isFeatureAvailable(action)
	}

	override fun detachView() {
		super.detachView()
		view = null
		// Unbinding here stops a dialog that outlives the screen from calling back into this
		// presenter.
		clearDialog()
	}

	override fun select(tag: String, dialogView: ScreenArgs) {
		super.select(tag, dialogView)
		// Only a TextInputView opened with this presenter's own tag is bound; every tag still
		// reaches the base class first.
		if (tag == NEW_FOLDER_DIALOG_TAG && dialogView is TextInputView){
			dialog = dialogView
			dialogView.setInputHandler(this)
		}
	}

	/**
	 * Releases the stored dialog and its handler as soon as input starts.
	 */
	override fun onInputStarted(dialog: TextInputView) = clearDialog()

	private fun clearDialog(){
		dialog?.setInputHandler(null)
		dialog = null
	}

	override fun onInputSubmitted(dialog: TextInputView, text: String) {
		// The created folder's name is logged to analytics, and the subscription joins the
		// presenter's disposables.
		folderInteractor.createFolder(text, false).subscribe { folder ->
			analytics.logStatistic("appendFolder", folder.name)
		}.addDisposable()
	}

	companion object{
		private const val NEW_FOLDER_DIALOG_TAG = "APlFA.NFDT"
	}
}
