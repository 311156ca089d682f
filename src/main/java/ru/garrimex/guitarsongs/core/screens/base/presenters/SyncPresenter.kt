/*
 * Shows progress messages from MessageInteractor states, either in a message dialog or on a
 * LoadingView. The presenter listens to interactor6 from onCreate until clearSelection. A progress
 * state updates the bound dialog, or asks the view to open one under the "PrPrD.PDT" tag; select
 * then binds that dialog back to this presenter. The dialog's positive button unbinds it, the
 * negative one calls cancel on the scoped ScreenDataInteractor, and the Hidden state closes it.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.interactors.MessageInteractor
import ru.garrimex.guitarsongs.core.screens.dialogs.DialogButtonListener
import ru.garrimex.guitarsongs.core.screens.dialogs.MessageDialogView
import ru.garrimex.guitarsongs.core.screens.showError

class SyncPresenter constructor(
    scope: Scope,
    private val interactor6: MessageInteractor
) : BasePresenter2(scope),
    MessageInteractor.StateListener,
    DialogButtonListener {

    companion object

    /**
     * Set by the LoadingView handler in init; like the base FilterView handler, it is used once
     * per view and restored by detachView.
     */
    private var view: LoadingView? = null
    private var dialog: MessageDialogView? = null

    init {
        registerViewHandler<LoadingView> {
            this.view = it
            true
        }
    }

    override fun clearSelection() {
        super.clearSelection()
        interactor6.setListener(null)
    }

    override fun isFeatureAvailable(action: MenuAction) : Boolean {
        return when (action) {
            MenuAction.ShowSyncTaskProgress -> {
                // Returns true right after subscribing, before the call finishes; success does
                // nothing, and a failure is shown on the LoadingView, not in the dialog.
                interactor.setAccepted(false)
                    .subscribe(
                        {
                        },
                        {
                            showSyncError(it)
                        }
                    )
                true
            }
            else -> super.isFeatureAvailable(action)
        }
    }

    override fun getItems(): List<String> {
        // Puts the dialog tag ahead of any tags from the base list, which is empty in
        // BasePresenter2.
        val result = mutableListOf("PrPrD.PDT")
        result.addAll(super.getItems())
        return result
    }

    override fun isEmpty2(): Boolean {
        // An open dialog counts as well as queued actions.
        return dialog != null || super.isEmpty2()
    }

    override fun onCreate() {
        super.onCreate()
        interactor6.setListener(this)
    }

    override fun detachView() {
        super.detachView()
        view = null
        dialog?.setButtonListener(null)
        dialog = null
    }

    override fun onPositive() {
        // Clears the listener that select set before dropping the reference, so the dialog keeps
        // no link back to this presenter.
        dialog?.setButtonListener(null)
        dialog = null
    }

    override fun onNegative() {
        interactor.cancel()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        // Ignores other tags and dialog types, so only the dialog opened for progress gets bound.
        if (tag == "PrPrD.PDT" && dialogView is MessageDialogView) {
            dialog = dialogView
            dialog?.setButtonListener(this)
        }
    }

    override fun onStateChanged(state: MessageInteractor.State2) {
        when (state) {
            is MessageInteractor.State2.MessageProgress -> {
                // Updates the bound dialog if there is one; otherwise the view is asked to show
                // one under the same tag, which later arrives through select.
                dialog
                    ?.showPrompt(state.message, state.canCancel)
                    ?: view?.showSortDialog("PrPrD.PDT", this, state.message, state.canCancel)
            }
            MessageInteractor.State2.Hidden -> {
                dialog?.close()
                dialog = null
                // Hidden turns the view's loading off, while Idle below turns it on.
                view?.setLoading(false)
            }
            MessageInteractor.State2.Idle -> {
                view?.setLoading(true)
            }
        }
    }

    private fun showSyncError(error: Exception) {
        view?.run { showError(this@SyncPresenter.resources, error, true) }
    }
}
