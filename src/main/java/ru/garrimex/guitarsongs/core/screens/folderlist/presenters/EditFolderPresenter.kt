/*
 * Renames a folder from the folder list. EditPlFolder is enabled only when exactly one item is
 * selected. Choosing it stores that folder and opens a name dialog prefilled with its current
 * name. The submitted text is written into the stored folder, which is then saved through
 * updateFolder. The dialog is bound by its tag in select and released on input start or detach.
 */
package ru.garrimex.guitarsongs.core.screens.folderlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logStatistic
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

class EditFolderPresenter(scope: Scope, private val folderInteractor: FolderInteractor,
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
			add(EDIT_FOLDER_DIALOG_TAG)
			addAll(super.getItems())
		}

	/**
	 * True whenever a dialog is bound; otherwise the base class decides.
	 */
	override fun isEmpty2(): Boolean = dialog != null || super.isEmpty2()

	override fun setSongs(action: ItemAction, positions: List<Int>) {
		super.setSongs(action, positions)
		if (action == ItemAction.EditPlFolder){
			// Uses only the first position and casts it to GsFolder. For example, folder "Rock"
			// prefills "Rock".
			val folder = dataSource.getItem(positions[0]) as GsFolder
			selectedFolder = folder
			view?.showTagsDialog(EDIT_FOLDER_DIALOG_TAG, resources.folderNameDialogTitle(),
				setOf(InputKind.CLASS_TEXT, InputKind.TEXT_FLAG_CAP_WORDS), folder.name)
			logger2.logUsage("AuthLF", "edit")
		}
	}

	override fun updateSongs(positions: List<Int>) {
		super.updateSongs(positions)
		// Enables the action only for exactly one position.
		currentView?.setFilterType(ItemAction.EditPlFolder, positions.size == 1)
	}

	override fun detachView() {
		super.detachView()
		view = null
		clearDialog()
	}

	override fun select(tag: String, dialogView: ScreenArgs) {
		super.select(tag, dialogView)
		// Binds only a TextInputView selected under this presenter's tag.
		if (tag == EDIT_FOLDER_DIALOG_TAG && dialogView is TextInputView){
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
		selectedFolder?.let {folder->
			folder.name = text
			// The folder object is changed in place: the new name and a syncTime of 0L are set
			// before it is passed to updateFolder.
			folder.syncTime = 0L
			folderInteractor.updateFolder(folder).subscribe {
				analytics.logStatistic("updateFolder", text)
			}
			// Cleared right after subscribing, without waiting for the update to finish.
			view?.clearList()
		}
	}

	companion object{
		private const val EDIT_FOLDER_DIALOG_TAG = "EPlFA.IDT"
	}
}
