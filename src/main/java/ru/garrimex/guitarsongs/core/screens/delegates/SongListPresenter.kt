/*
 * Handles clicks in a song list and offers to restore hidden authors. Clicking a row that has no
 * song and whose author is hidden stores that author and shows a confirmation dialog tagged
 * RestoreAuthorDialogTag. The screen then hands the dialog back through select, which makes this
 * presenter its selection listener. When that dialog calls onItemRemoved, the stored author is
 * saved through the interactor and any error is shown on the view; onItemEdited only drops the
 * dialog binding, as detachView also does.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongHolder
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ItemList
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.presenters.PositionPresenter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener

class SongListPresenter(
    scope: Scope,
    private val dataSource: ItemList
) : BasePresenter2(scope), PositionPresenter, ItemSelectionListener {

    companion object {
        private const val Tag = "SLPr"
        /**
         * getItems reports this tag, and select matches it to bind the restore dialog.
         */
        private const val RestoreAuthorDialogTag = "SLPr.RADT"
    }

    init {
        registerViewHandler(
            view = this
        ) { baseView ->
            view = baseView
            true
        }
    }
    private var view: BaseView? = null
    private var dialog: ItemDialogView? = null

    /**
     * onItemClick sets this and onItemRemoved reads it; nothing resets it, so it holds the last
     * clicked hidden author.
     */
    private var author: GsAuthor? = null

    private fun clearDialog() {
        dialog?.setSelectionListener(null)
        dialog = null
    }

    override fun onItemRemoved(dialog: ItemDialogView) {
        // Callbacks from any dialog other than the bound one are ignored; with no dialog bound,
        // this.dialog is null, so every call returns here.
        if (dialog != this.dialog) {
            return
        }
        logUsage(
            logger2,
            Tag,
            "restore author $author"

        )
        author?.let {
            // The author is saved as a one-item list; success needs no further action.
            interactor.saveAll(listOf(it))
                .subscribe(
                    onSuccess = {},
                    onError = { error ->
                        view?.let {
                            ScreenMessages.showError(
                                it,
                                resources,
                                error,
                                true
                            )
                        }
                    }
                )
        }
    }

    override fun getItems(): List<String> {
        // Only this presenter's tag is listed, because super.getItems() is not merged in.
        return listOf(RestoreAuthorDialogTag)
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        clearDialog()
    }

    override fun isEmpty2(): Boolean {
        // Reports true while the restore dialog is bound, whatever the base class says.
        return this.dialog != null || super.isEmpty2()
    }

    override fun onItemClick(position: Int) {
        // Every row is expected to be a SongHolder; any other type throws ClassCastException.
        val item = dataSource.getItem(position) as SongHolder
        // Only rows without a song whose author is hidden open the dialog; the author is stored
        // first so onItemRemoved can restore it.
        if (item.song == null) {
            if (item.info.isHidden) {
                // The author is stored before the dialog opens so that onItemRemoved can restore
                // it.
                this.author = item.info
                view?.let {
                    DialogViewDefaults.showMessage(
                        it,
                        RestoreAuthorDialogTag,
                        resources.restoreAuthorTitle(),
                        resources.restoreAuthorMessage(),
                        positiveButton = resources.restoreButton(),
                        negativeButton = resources.cancelText(),
                        cancelable = true
                    )
                }
            }
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
        // The dialog is released after the view, which also unregisters this presenter as its
        // selection listener.
        clearDialog()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        if (tag == RestoreAuthorDialogTag) {
            if (dialogView is ItemDialogView) {
                // Binding happens only for an ItemDialogView reported under the restore tag; other
                // tags or view types leave the current binding unchanged.
                this.dialog = dialogView
                dialogView.setSelectionListener(this)
            }
        }
    }
}
