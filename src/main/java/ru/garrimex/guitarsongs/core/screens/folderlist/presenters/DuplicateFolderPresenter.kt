/*
 * Handles the DuplicatePlFolder item action on the folder list. updateSongs enables the action
 * only for a single selection. Choosing it stores the selected folder and opens a name dialog
 * prefilled with the folder's name plus " (2)". The dialog is bound through select by its tag and
 * released when input starts or the view detaches. The submitted name is passed with the stored
 * folder to the interactor's renameFolder.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView
import ru.garrimex.guitarsongs.core.screens.folderlist.interactors.FolderInteractor
import ru.garrimex.platform.showToast

class DuplicateFolderPresenter(scope: Scope, private val folderInteractor: FolderInteractor,
							   private val dataSource: SectionedList):
	BasePresenter2(scope), TextInputHandler{

	private var view: FolderListListener? = null
	private var dialog: TextInputView? = null
	/**
	 * Set when the action is chosen and read on submit; it is never cleared here.
	 */
	private var selectedFolder: GsFolder? = null

	init {
		registerViewHandler {
			if (it is FolderListListener){
				view = it
				true
			}else false
		}
	}

	/**
	 * Puts this presenter's dialog tag ahead of the base class's tags.
	 */
	override fun getItems(): List<String> =
		ArrayList<String>().apply {
			add(DUPLICATE_FOLDER_DIALOG_TAG)
			addAll(super.getItems())
		}

	/**
	 * True whenever a dialog is bound; otherwise the base class decides.
	 */
	override fun isEmpty2(): Boolean = dialog != null || super.isEmpty2()

	override fun setSongs(action: ItemAction, positions: List<Int>) {
		super.setSongs(action, positions)
		if (action == ItemAction.DuplicatePlFolder){
			// Uses only the first position and casts it to GsFolder. For example, folder "Rock"
			// prefills "Rock (2)".
			val folder = dataSource.getItem(positions[0]) as GsFolder
			selectedFolder = folder
			view?.showTagsDialog(DUPLICATE_FOLDER_DIALOG_TAG, resources.folderNameDialogTitle(),
				setOf(InputKind.CLASS_TEXT, InputKind.TEXT_FLAG_CAP_WORDS), folder.name + " (2)")
			logger2.logUsage("AuthLF", "edit")
		}
	}

	override fun updateSongs(positions: List<Int>) {
		super.updateSongs(positions)
		// Enables the action only for exactly one position; for example, two selected items
		// disable it.
		currentView?.setFilterType(ItemAction.DuplicatePlFolder, positions.size == 1)
	}

	override fun detachView() {
		super.detachView()
		view = null
		clearDialog()
	}

	override fun select(tag: String, dialogView: ScreenArgs) {
		super.select(tag, dialogView)
		// Binds only a TextInputView selected under this presenter's tag.
		if (tag == DUPLICATE_FOLDER_DIALOG_TAG && dialogView is TextInputView){
			dialog = dialogView
			dialogView.setInputHandler(this)
		}
	}

	/**
	 * Releases the dialog and its handler once input starts.
	 */
	override fun onInputStarted(dialog: TextInputView) = clearDialog()

	private fun clearDialog(){
		dialog?.setInputHandler(null)
		dialog = null
	}

	override fun onInputSubmitted(dialog: TextInputView, text: String) {
		// Does nothing if no folder was stored. The list is cleared right after subscribing,
		// without waiting for the interactor. The toast later shows the submitted name.
		selectedFolder?.let {folder->
			folderInteractor.renameFolder(folder, text).subscribe {
				view?.showToast(resources.folderDuplicatedText(text))
			}
			view?.clearList()
		}
	}

	companion object{
		private const val DUPLICATE_FOLDER_DIALOG_TAG = "DPlFA.IDT"
	}
}
