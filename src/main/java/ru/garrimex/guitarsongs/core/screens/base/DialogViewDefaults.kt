package ru.garrimex.guitarsongs.core.screens.base

import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.model.PolicyType

object DialogViewDefaults {
    /**
     * Always true, whatever view is passed.
     */
    fun isDialogSupported(view: BaseView): Boolean = true

    fun showAlertDialog(
        view: BaseView,
        tag: String,
        title: String? = null,
        message: String,
        positiveButton: String? = null,
        negativeButton: String? = null,
        neutralButton: String? = null,
        cancelable: Boolean = false
    ) {
    	TODO("Not implemented yet")
    }

    fun showListDialog(view: BaseView, tag: String, title: String, listNames: List<String>, selectedIndex: Int, cancelText: String?) {
    	TODO("Not implemented yet")
    }

    fun showDelegateDialog(view: BaseView, tag: String, delegate: SongListData, message: String, cancelable: Boolean) {
    	TODO("Not implemented yet")
    }

    fun showPurchaseDialog(view: BaseView, tag: String, productInfo: ProductInfo2, policy: PolicyType?) {
    	TODO("Not implemented yet")
    }
}
