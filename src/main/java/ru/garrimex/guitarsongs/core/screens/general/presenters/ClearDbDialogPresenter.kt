/*
 * Drives the clear-database confirmation for a view. The view handler remembers the source view,
 * isFeatureAvailable shows the dialog for ClearDb, select attaches this presenter as listener once
 * the dialog arrives, and onItemRemoved runs the clearing task. Both detachView and onItemEdited
 * drop the listener and the dialog reference. closeOnSuccess decides whether router.closeAll
 * follows a successful clear.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logUsage
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.platform.showToast

class ClearDbDialogPresenter(
    scope: Scope,
    private val router: MainRouter,
    private val closeOnSuccess: Boolean
) : BasePresenter2(scope), ItemSelectionListener {

    companion object {
        /**
         * This one key is the dialog tag in showMessage, the entry in getItems and the match in
         * select, so all three must agree.
         */
        private const val DIALOG_TITLE = "CDBA.CDCDT"
    }

    private var sourceView: BaseView? = null
    private var clearDbDialog: ItemDialogView? = null

    init {
        // The view is kept for later toasts and messages and is cleared again in detachView.
        registerViewHandler {
            sourceView = it
            true
        }
    }

    override fun getItems(): List<String> {
        return mutableListOf(DIALOG_TITLE).apply { addAll(super.getItems()) }
    }

    override fun isEmpty2(): Boolean {
        // Counts as non-empty while a dialog is attached; otherwise the base class decides.
        return clearDbDialog != null || super.isEmpty2()
    }

    override fun detachView() {
        super.detachView()
        sourceView = null
        dismissDialog()
    }

    private fun dismissDialog() {
        // Clearing the listener first stops the dialog from calling back into this presenter after
        // it is dropped.
        clearDbDialog?.setSelectionListener(null)
        clearDbDialog = null
    }

    override fun isFeatureAvailable(action: MenuAction): Boolean {
        return when (action) {
            MenuAction.ClearDb -> {
                // With no view attached the dialog is not shown, yet usage is still logged and
                // true is returned.
                sourceView?.let {
                    DialogViewDefaults.showMessage(it, DIALOG_TITLE, title = resources.clearDbTitle,
                        message = resources.clearDbMessage,
                        positiveButton = resources.clearDbButton,
                        cancelable = true)
                }
                analytics.logUsage("CDBA", "cldb::prepare")
                true
            }
            else -> super.isFeatureAvailable(action)
        }
    }

    override fun select(context: String, dialog: ScreenArgs) {
        when (context) {
            DIALOG_TITLE -> {
                // Only an ItemDialogView is linked; any other args for this key, and any other
                // key, are ignored.
                if (dialog is ItemDialogView) {
                    clearDbDialog = dialog
                    dialog.setSelectionListener(this)
                }
            }
        }
    }

    override fun onItemRemoved(dialog: ItemDialogView) {
        analytics.logUsage("CDBA", "cldb::process")
        // The toast and the optional closeAll run once the ClearDb task has finished, not inside
        // this callback.
        interactor.start().subscribe({
            // The toast appears only if a view is still attached. On failure, only an
            // ErrorCodeException produces a message, and other errors show nothing.
            sourceView?.showToast(resources.dbClearedText)
            if (closeOnSuccess) {
                router.closeAll()
            }
        }, { e ->
            if (e is ErrorCodeException) sourceView?.let { ScreenMessages.showMessageResource(it, resources, e.errorCode) }
        })
    }

    override fun onItemEdited(dialog: ItemDialogView) {
        // Editing an item detaches the dialog, the same as detachView does.
        dismissDialog()
    }
}
