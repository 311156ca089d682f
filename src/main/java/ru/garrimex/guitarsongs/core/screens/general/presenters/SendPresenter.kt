/*
 * Presents a feedback form, binding a GeneralInputView and filling it from the shared
 * FeedbackInteractor.State. Before each menu action, the view's fields are copied back into that
 * state. Send validates the name and text and submits through the interactor, closing the screen
 * on success. Back or Up with unsent content opens a discard dialog tagged "PCP.DCDT". Once that
 * dialog is selected, the presenter keeps it and follows its item callbacks until the view
 * detaches.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.routers.BaseRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.screens.showError
import ru.garrimex.platform.showToast

class SendPresenter(
    scope: Scope,
    private val feedback: FeedbackInteractor,
    private val state: FeedbackInteractor.State,
    private val router: BaseRouter,
) : CompositePresenter(scope), ItemSelectionListener {

    private var view: GeneralInputView? = null
    private var dialog: ItemDialogView? = null

    init {
        // Only a GeneralInputView is stored and filled; for any other view the handler returns
        // false.
        registerViewHandler { view ->
            if (view is GeneralInputView) {
                this.view = view
                fillView()
                true
            } else {
                false
            }
        }
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val view = view ?: return false
        // State is refreshed from the view first, so hasContent() and validation both see what the
        // user typed rather than stale values.
        readViewIntoState()
        when (action) {
            MenuAction.Send -> trySend()
            MenuAction.NavigationUp, MenuAction.Back -> {
                if (feedback.hasContent()) {
                    DialogViewDefaults.showMessage(
                        view, "PCP.DCDT",
                        title = resources.discardDialogTitle,
                        message = resources.discardDialogMessage,
                        neutralButton = resources.discardDialogButton,
                        cancelable = true,
                    )
                } else {
                    // Back with nothing typed is not handled here and returns false; every handled
                    // branch falls through to the true below.
                    return false
                }
            }

            else -> return super.isFeatureAvailable(action)
        }
        return true
    }

    override fun onItemAdded(dialog: ItemDialogView) {
        this.dialog?.close()
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        dismissDialog()
    }

    override fun onItemMoved(dialog: ItemDialogView) {
        router.closeScreen()
    }

    override fun getItems(): List<String> {
        // The discard dialog tag goes first, ahead of the tags the base presenter reports.
        val items = mutableListOf<String>("PCP.DCDT")
        items.addAll(super.getItems())
        return items
    }

    override fun detachView() {
        super.detachView()
        view = null
        dismissDialog()
    }

    override fun isEmpty2(): Boolean {
        // An open discard dialog counts here, in addition to whatever the base check reports.
        return dialog != null || super.isEmpty2()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        // Only the discard dialog is kept and listened to; other tags go solely to the base class.
        if (tag == "PCP.DCDT" && dialogView is ItemDialogView) {
            this.dialog = dialogView
            dialogView.setSelectionListener(this)
        }
    }

    override fun clearSelection() {
        super.clearSelection()
        // Re-reading after the base clears the selection keeps the state in step with the view
        // fields.
        readViewIntoState()
    }

    private fun dismissDialog() {
        // The listener is detached before the reference is dropped, so the dialog stops calling
        // back into this presenter.
        dialog?.setSelectionListener(null)
        dialog = null
    }

    /**
     * Name is checked before text and only the first empty one is reported. For example, if both
     * are empty, one message goes through showArtist and false is returned.
     */
    private fun validateInput(showInto: Boolean): Boolean {
        if (state.name.isEmpty()) {
            if (showInto) view?.showArtist(resources.requiredFieldMessage)
            return false
        }
        if (state.text.isEmpty()) {
            if (showInto) view?.setFilter(resources.requiredFieldMessage)
            return false
        }
        return true
    }

    private fun readViewIntoState() {
        val view = view ?: return
        state.name = view.searchQuery
        state.text = view.sortOrder
    }

    private fun fillView() {
        val view = view ?: return
        currentView?.setQuery(resources.feedbackTitle)
        view.showGenre(state.profile.name)
        view.showPath(state.name)
        view.showTitle(state.text)
    }

    private fun trySend() {
        if (!validateInput(true)) {
            return
        }
        // Submission starts only after validation passes; success shows a toast and closes the
        // screen, while an error is shown on the view.
        feedback.submitFeedback()
            .subscribe(
                { onSendSuccess() },
                { onSendError(it) })
    }

    private fun onSendError(e: Exception) {
        view?.showError(resources, e, true)
    }

    private fun onSendSuccess() {
        view?.showToast(resources.feedbackSentMessage)
        router.closeScreen()
    }

    companion object
}
