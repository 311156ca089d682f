/*
 * Adds a user author through a text input dialog. Once an AuthorListPresenter2 view is attached,
 * checking the AddAuthor menu action asks that view to show the dialog under this presenter's tag.
 * Selecting that dialog by tag binds this presenter as its input handler. Submitting stores the
 * text as a new author and logs it. isEmpty2 reports true while a dialog is bound.
 */
package ru.garrimex.guitarsongs.core.screens.authorlist.presenters

import org.koin.core.scope.Scope
import ru.garrimex.concurrency.completable.subscribe
import ru.garrimex.guitarsongs.core.analytics.logStatistic
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView

class AddAuthorPresenter(scope: Scope) : BasePresenter2(scope), TextInputHandler {
    private var view: AuthorListPresenter2? = null
    private var dialog: TextInputView? = null

    init {
        // Returns false for any other view type, so this handler does not claim it.
        registerViewHandler {
            if (it !is AuthorListPresenter2)
                return@registerViewHandler false
            view = it
            true
        }
    }

    private fun closeDialog() {
        dialog?.setInputHandler(null)
        dialog = null
    }

    /**
     * Unbinds the held dialog as soon as input begins. onInputSubmitted gets the dialog as a
     * parameter, so it does not need the field.
     */
    override fun onInputStarted(dialog: TextInputView) {
        closeDialog()
    }

    override fun onResume() {
        super.onResume()
        currentView?.setSortOrder(MenuAction.AddAuthor, true)
    }

    /**
     * Querying AddAuthor has a side effect: it shows the input dialog with capitalised words and
     * empty starting text. It reports true even when no view is attached and nothing is shown.
     */
    override fun isFeatureAvailable(action: MenuAction) = when (action) {
        MenuAction.AddAuthor -> {
            view?.showTagsDialog(IDT, resources.inputTitle, setOf(InputKind.CLASS_TEXT, InputKind.TEXT_FLAG_CAP_WORDS), "")
            true
        }
        else -> super.isFeatureAvailable(action)
    }

    override fun getItems(): List<String> {
        // This presenter's dialog tag comes first, ahead of the base tags.
        val list = mutableListOf<String>(IDT)
        list.addAll(super.getItems())
        return list
    }

    override fun isEmpty2(): Boolean {
        return dialog != null || super.isEmpty2()
    }

    /**
     * The base detach runs first. Then the view and the dialog binding are dropped, so neither
     * outlives the screen.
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
        // The add is started without waiting for it to finish, and the statistic is logged right
        // after subscribing.
        storage.addMyAuthor(text).subscribe()
        analytics.logStatistic("appendAuthor", text)
    }

    companion object {
        private const val IDT = "AAA.IDT"
    }
}
