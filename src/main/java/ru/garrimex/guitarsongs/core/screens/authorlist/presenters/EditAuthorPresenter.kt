/*
 * Renames a user author picked from a SectionedList through a text input dialog. The EditAuthor
 * item action remembers the author at the first selected position and asks the attached
 * AuthorListAddPresenter view to show the dialog filled with that author's name. Selecting the
 * dialog by its tag binds this presenter as handler. Submitting writes the shortened name into
 * that author object, stores it and clears the view's list. EditAuthor is offered only while
 * exactly one position is selected, and isEmpty2 reports true while a dialog is bound.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribe
import ru.garrimex.guitarsongs.core.analytics.logStatistic
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.SectionedList
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView

class EditAuthorPresenter(
    scope: Scope,
    private val dataSource: SectionedList,
) : BasePresenter2(scope), TextInputHandler {
    private var view: AuthorListAddPresenter? = null
    private var dialog: TextInputView? = null
    /**
     * Set by setSongs and not cleared on submit or detach.
     */
    private var editedAuthor: GsAuthor? = null

    init {
        registerViewHandler {
            if (it !is AuthorListAddPresenter)
                return@registerViewHandler false
            view = it
            true
        }
    }

    private fun closeDialog() {
        dialog?.setInputHandler(null)
        dialog = null
    }

    override fun setSongs(action: ItemAction, positions: List<Int>) {
        super.setSongs(action, positions)
        if (action == ItemAction.EditAuthor) {
            // Needs at least one position, with a GsAuthor at the first. updateSongs enables the
            // action only when exactly one position is selected.
            val author = dataSource.getItem(positions[0]) as GsAuthor
            editedAuthor = author
            view?.showTagsDialog(IDT, resources.inputTitle, setOf(InputKind.CLASS_TEXT, InputKind.TEXT_FLAG_CAP_WORDS), author.name)
            logUsage(logger2, "AuthLF", "edit")
        }
    }

    override fun onInputStarted(dialog: TextInputView) {
        closeDialog()
    }

    /**
     * A selection of zero or several positions turns EditAuthor off.
     */
    override fun updateSongs(positions: List<Int>) {
        super.updateSongs(positions)
        currentView?.setFilterType(ItemAction.EditAuthor, positions.size == 1)
    }

    /**
     * This presenter's dialog tag comes first, ahead of the base tags.
     */
    override fun getItems(): List<String> {
        val list = mutableListOf<String>(IDT)
        list.addAll(super.getItems())
        return list
    }

    override fun isEmpty2(): Boolean {
        return dialog != null || super.isEmpty2()
    }

    /**
     * The base detach runs first. Then the view and the dialog binding are dropped.
     */
    override fun detachView() {
        super.detachView()
        view = null
        closeDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        // Only the dialog shown under this presenter's tag is bound; other tags are left to the
        // base.
        if (tag == IDT && dialogView is TextInputView) {
            dialog = dialogView
            dialogView.setInputHandler(this)
        }
    }

    override fun onInputSubmitted(dialog: TextInputView, text: String) {
        // Nothing happens if no author was chosen through EditAuthor.
        val author = editedAuthor ?: return
        // Names are capped at 100 characters, so a 130-character input keeps its first 100. The
        // author object is changed in place before the store call.
        author.name = if (text.length > 100) text.substring(0, 100) else text
        // The update is started without waiting for it to finish, the list is cleared right after,
        // and the statistic logs the full untrimmed text.
        storage.updateMyAuthor(author).subscribe()
        this.view?.clearList()
        analytics.logStatistic("editAuthor", text)
    }

    companion object {
        private const val IDT = "EAA.IDT"
    }
}
