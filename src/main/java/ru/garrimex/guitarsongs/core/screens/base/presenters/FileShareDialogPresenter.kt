/*
 * Manages a single message dialog tagged "BSD.PDT". The dialog is requested while the files
 * interactor reports loading and is torn down on any other status. openSong asks the view for the
 * dialog, and select stores it and makes this presenter its button listener. dismissDialog,
 * detachView, onPositive and Back release it. While the dialog is held, isEmpty2 reports true and
 * Back closes it. Errors from interactor statuses and billing results reach the user through the
 * attached view as toasts or screen messages.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.error.errorCodeOf
import ru.garrimex.guitarsongs.core.error.messageOf
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.dialogs.DialogButtonListener
import ru.garrimex.guitarsongs.core.screens.dialogs.MessageDialogView
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.guitarsongs.screens.interactors.InteractorCallback
import ru.garrimex.guitarsongs.screens.interactors.InteractorStatus
import ru.garrimex.guitarsongs.screens.interactors.ScreenInteractor
import ru.garrimex.platform.showToast

class FileShareDialogPresenter(scope: Scope) : BasePresenter2(scope), InteractorCallback, ScreenInteractor,
    DialogButtonListener {

    init {
        filesInteractor.removeListener(this)
        filesInteractor.addErrorListener(this)
        // Accepts and keeps every view passed in, whatever its type, so this presenter can attach
        // to any view.
        registerViewHandler {
            view = it
            true
        }
    }

    private var view: BaseView? = null
    private var dialog: MessageDialogView? = null

    override fun showError(errorMessage: String?) {
        if (errorMessage != null) view?.showToast(errorMessage)
    }

    override fun isEmpty2(): Boolean =
        dialog != null || super.isEmpty2()

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val v = view ?: return false
        return when (action) {
            // With a dialog open, Back closes it, drops the reference, calls removeSong with the
            // view and is consumed. With no dialog, Back falls through as false, and with no view
            // it returns false before this point.
            MenuAction.Back -> {
                val d = dialog
                if (d != null) {
                    d.close()
                    dismissDialog()
                    filesInteractor.removeSong(v)
                    true
                } else
                    false
            }
            else -> super.isFeatureAvailable(action)
        }
    }

    override fun getItems(): List<String> {
        // The dialog tag comes first in the list, followed by whatever the base presenter returns.
        val files = mutableListOf("BSD.PDT")
        files.addAll(super.getItems())
        return files
    }

    override fun loadSongs() {
        view?.showToast(resources.songsLoadError())
    }

    override fun refresh() {
        view?.showToast(resources.refreshError())
    }

    override fun detachView() {
        super.detachView()
        view = null
        dismissDialog()
    }

    override fun onScopeClosed() {
        super.onScopeClosed()
        filesInteractor.addListener(this)
        filesInteractor.removeErrorListener(this)
    }

    override fun onPositive() {
        dismissDialog()
    }

    override fun onNegative() {
    }

    /**
     * Only the "BSD.PDT" tag with a MessageDialogView is handled. If the presenter is no longer
     * active, the dialog is closed at once instead of being kept.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        when (tag) {
            "BSD.PDT" -> {
                if (dialogView is MessageDialogView) {
                    if (isActive) {
                        dialog = dialogView
                        dialogView.setButtonListener(this)
                    } else {
                        dialogView.close()
                    }
                }
            }
        }
    }

    /**
     * Unhooks this presenter as the button listener before dropping the reference, but does not
     * close the dialog; callers that need it closed call close first.
     */
    private fun dismissDialog() {
        dialog?.setButtonListener(null)
        dialog = null
    }

    override fun openSong(status: InteractorStatus) {
        // Loading requests the tagged dialog; select handles dialogs delivered with this same tag.
        if (status == InteractorStatus.Loading) {
            view?.showSortDialog(
                "BSD.PDT", this,
                resources.loadingText(), false)
        } else {
            // Every other status closes the dialog, if there is one, and then reports an error
            // only for Idle statuses.
            dialog?.close()
            dismissDialog()
            // 65535 means there is no error to report
            if (status is InteractorStatus.Idle && status.lastErrorCode != 65535) {
                view?.let { ScreenMessages.showMessageResource(it, resources, status.lastErrorCode) }
            }
        }
    }

    override fun onResult(
        interactor: BillingInteractor, state: BillingInteractor.BillingState
    ) {
        if (state is BillingInteractor.BillingState.UnrecoverableError) {
            val exception = state.exception
            // Unrecoverable billing errors are shown as a toast unless their code is 995; all
            // other billing states are ignored.
            if (exception.errorCodeOf() != 995) {
                val message = exception.messageOf()
                view?.showToast(message)
            }
        }
    }

    companion object {
        const val MAX_ITEMS = 8
    }
}
