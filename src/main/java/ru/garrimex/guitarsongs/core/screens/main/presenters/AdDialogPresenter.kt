/*
 * Shows a message dialog with a negative button when the expiration date from settings lies far
 * behind or ahead of the current time. getCount2 decides whether the dialog is wanted, isEnabled
 * shows it, and select binds it by tag. onItemEdited stores the time that holds the dialog back
 * for six hours.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.utils.currentUnixTime

class AdDialogPresenter (scope: Scope) : BasePresenter2(scope), ItemSelectionListener{

    private var view: BaseView? = null
    private var dialog: ItemDialogView? = null

    init {
        registerViewHandler {
            view = it
            true
        }
    }

    private fun dismissDialog() {
        dialog?.setSelectionListener(null)
        dialog = null
    }

    override fun isEnabled(): Boolean {
        view?.let { view ->
            DialogViewDefaults.showMessage(view, DIALOG_TAG, resources.adDialogTitle(), resources.adDialogMessage(),
                    negativeButton = resources.adDialogNegative())
            return true
        }
        return false
    }

    override fun onItemRemoved(dialog: ItemDialogView) {

    }

    override fun getItems() = mutableListOf(DIALOG_TAG).apply { addAll(super.getItems()) }
    override fun onItemEdited(dialog: ItemDialogView) {
        val currentTime = currentUnixTime()
        // getCount2 compares against this timestamp to hold the dialog back.
        repository.appIsExpiredDialogDate = currentTime
        dismissDialog()
    }

    override fun isEmpty2(): Boolean {
        return dialog != null || super.isEmpty2()
    }

    override fun select(tag: String, dialogView: ScreenArgs) {
        if (DIALOG_TAG == tag && dialogView is ItemDialogView) {
            dialog = dialogView
            dialogView.setSelectionListener(this)
        }
    }

    override fun detachView() {
        super.detachView()
        view = null
        dismissDialog()
    }

    override fun getCount2(): Int {
        val currentTime = currentUnixTime()
        val expDateUnix = settings.getExpirationDate()
        // An expiration of 0 skips the check entirely. Otherwise the check applies from 540 days
        // (46,656,000 s) after expiry, or from 7 days (604,800 s) before it. For example, expiry
        // 1,000,000,000 and now 1,050,000,000 qualifies, because 1,050,000,000 >= 1,046,656,000.
        return if (expDateUnix != 0 && (currentTime >= expDateUnix + 540 * 86400 || currentTime <= expDateUnix - 7 * 86400)) {
            val diff = currentTime - repository.appIsExpiredDialogDate
            // Only an answer recorded less than 21,600 s ago keeps the base value, and a zero or
            // future stored time yields 1000. For example, answered at 1,049,990,000 with now
            // 1,050,000,000 gives a diff of 10,000, so the base value is returned.
            if (diff > 0 && diff < 6 * 3600) super.getCount2()
            else 1000
        } else {
            super.getCount2()
        }
    }

    companion object {
        private const val DIALOG_TAG = "AVIEA.AVIEDT"
    }
}
