/*
 * Passes dialog requests on to a BaseView. Each method of DialogViewDefaults hands its arguments,
 * unchanged and in the same order, to a single BaseView method, so how the dialog looks and what
 * its tag is used for are decided by that view. The extension at the end lets a view call
 * showMessage on itself with the same defaults.
 */
package ru.garrimex.guitarsongs.core.screens.base

import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.model.PolicyType

object DialogViewDefaults {
    /**
     * Returns true for every view. The view argument is never read.
     */
    fun isDialogSupported(view: BaseView): Boolean = true

    fun showMessage(
        view: BaseView,
        tag: String,
        title: String? = null,
        message: String,
        positiveButton: String? = null,
        negativeButton: String? = null,
        neutralButton: String? = null,
        cancelable: Boolean = false
    ) {
        // Goes to showFileInfo. With the defaults, only tag and message are needed, giving no
        // title, no buttons and cancelable false.
        view.showFileInfo(tag, title, message, positiveButton, negativeButton, neutralButton, cancelable)
    }

    fun showListDialog(view: BaseView, tag: String, title: String, listNames: List<String>, selectedIndex: Int, cancelText: String?) {
        view.showSongsDialog(tag, title, listNames, selectedIndex, cancelText)
    }

    fun showDelegateDialog(view: BaseView, tag: String, delegate: SongListData, message: String, cancelable: Boolean) {
        view.showSortDialog(tag, delegate, message, cancelable)
    }

    fun showPurchaseDialog(view: BaseView, tag: String, productInfo: ProductInfo2, policy: PolicyType?) {
        view.showPurchase(tag, productInfo, policy)
    }
}

/**
 * Shows a message dialog on this view under the tag; the same as DialogViewDefaults.showMessage.
 */
fun BaseView.showMessage(
    tag: String,
    title: String? = null,
    message: String,
    positiveButton: String? = null,
    negativeButton: String? = null,
    neutralButton: String? = null,
    cancelable: Boolean = false
) = DialogViewDefaults.showMessage(this, tag, title, message, positiveButton, negativeButton, neutralButton, cancelable)
