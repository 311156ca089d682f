/*
 * Runs the purchase flow for paid features on a screen. A menu action picks a BillingProduct and
 * checks the billing state on filesInteractor, which leads to a toast or message, a dialog
 * offering license options, or a purchase dialog. Dialogs shown under a tag come back through
 * select, which stores them and binds this presenter as their listener. The callbacks
 * onPickProgress and onStateChanged then act on pendingProduct, which an earlier menu action must
 * have set. detachView clears the view and all dialog references, and every step that needs the
 * view returns early while it is null.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.billing.toFeature
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.error.messageOf
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.model.LicenseType
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.routers.BillingRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.DialogButtonListener
import ru.garrimex.guitarsongs.core.screens.dialogs.MessageDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.screens.dialogs.ToggleDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ToggleStateListener
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import ru.garrimex.platform.showToast

class BillingPresenter(scope: Scope, private val router : BillingRouter) : BasePresenter2(scope), PickerListener,
    ToggleStateListener, DialogButtonListener {

    /**
     * These tags identify the dialogs this presenter shows; getItems reports them, and select
     * matches on them to bind listeners.
     */
    companion object {
        private const val CHOOSE_ACTION_PURCHASE_FEATURE_DIALOG = "APFD.CAPFMDT"
        private const val PURCHASE = "APFD.PCDT"
        private const val FEATURE_PURCHASED_DIALOG = "APFD.PDT"
    }

    /**
     * Set by the view handler and cleared in detachView; every step that shows something is
     * skipped while it is null.
     */
    private var view: BaseView? = null
    /**
     * Holds the product the user last chose; isFeatureAvailable and buyProduct set it, and the
     * dialog callbacks read it, showing message 176 when it is null.
     */
    private var pendingProduct: BillingProduct? = null
    private var listDialog: PickerDialogView? = null
    private var confirmDialog: ToggleDialogView? = null
    private var infoDialog: MessageDialogView? = null
    /**
     * Kept in the same order as the items shown in the choice dialog, so the index picked in
     * onPickProgress maps straight to a license type.
     */
    private val options = mutableListOf<LicenseType>()

    init {
        registerViewHandler {
            view = it
            true
        }
    }


    /**
     * The listener is removed before the reference is dropped, so the dialog no longer calls back
     * into this presenter.
     */
    private fun closeListDialog() {
        listDialog?.setPickerListener(null)
        listDialog = null
    }

    private fun closeInfoDialog() {
        infoDialog?.setButtonListener(null)
        infoDialog = null
    }

    private fun closeConfirmDialog() {
        confirmDialog?.setStateListener(null)
        confirmDialog = null
    }

    /**
     * When DisableAds is among the selected ids, or more than one id is selected, the discounted
     * bundle is chosen. For example, two ids give FullProWithDiscount, while one id other than
     * DisableAds, or an empty set, gives FullPro.
     */
    private fun getAvailableProduct(): BillingProduct {
        val selected = filesInteractor.selectedIds

        return when {
            BillingProduct.DisableAds in selected -> BillingProduct.FullProWithDiscount
            selected.size > 1 -> BillingProduct.FullProWithDiscount
            else -> BillingProduct.FullPro
        }
    }

    /**
     * Stops with message 40 when filesInteractor is busy and billing is Uninitialized. In every
     * other case except busy-and-Initialized it stops with a toast: the error state's message, or
     * text 103 if there is none. Only busy-and-Initialized goes on. An ErrorCodeException thrown
     * along the way is shown as a message resource.
     */
    private fun buyProduct(product: BillingProduct) {
        try {
            view?.let {
                pendingProduct = product
                val isBusy = filesInteractor.isBusy()
                val noBillingConnection =
                    isBusy && filesInteractor.state == BillingInteractor.BillingState.Uninitialized
                val isBillingBusy =
                    isBusy && filesInteractor.state is BillingInteractor.BillingState.Initialized
                if (noBillingConnection) {
                    ScreenMessages.showMessage(it, resources, 40, false)
                    return
                } else if (!isBillingBusy) {
                    val message =
                        (filesInteractor.state as? BillingInteractor.BillingState.ErrorState)?.exception?.messageOf()
                            ?: resources.textV(103)
                    it.showToast(message)
                    return
                }

                // When isPurchased holds, the dialog is shown under the PURCHASE tag with the
                // product details and the result of startPurchase; otherwise the router goes back.
                if (filesInteractor.isPurchased(product)) {
                    val billingParams = filesInteractor.getProductDetails(product)!!
                    it.showPurchase(
                        PURCHASE,
                        billingParams,
                        filesInteractor.startPurchase(product)
                    )
                } else {
                    router.goBack2()
                }

            }
        } catch (e: ErrorCodeException) {
            view?.let {
                ScreenMessages.showMessageResource(it, resources, e.errorCode)
            }
        }
    }

    /**
     * Runs the same billing checks as buyProduct, but in the busy-and-Initialized case it builds
     * the choice dialog instead of buying directly.
     */
    private fun purchaseProduct(product: BillingProduct) {
        val it = view ?: return

        val feature = product.toFeature()
        val isBusy = filesInteractor.isBusy()
        val noBillingConnection =
            isBusy && filesInteractor.state == BillingInteractor.BillingState.Uninitialized
        val isBillingBusy =
            isBusy && filesInteractor.state is BillingInteractor.BillingState.Initialized
        // supported requires the interactor to be ready and countOf to be positive for the
        // feature.
        val supported = filesInteractor.isReady && filesInteractor.countOf(feature) > 0
        if (isBillingBusy) {
            // options is rebuilt in step with items: Paid always comes first, Free is added only
            // when supported, and FullPro is added only when the available bundle passes
            // isPurchased. For example, if supported holds and the bundle passes, the list is
            // Paid, Free, FullPro at indexes 0, 1 and 2.
            options.clear()
            val title = resources.textK2()
            val items = mutableListOf<String>()
            options.add(LicenseType.Paid)
            items.add(resources.texty1())
            if (supported) {
                filesInteractor.deleteSong(it)
                options.add(LicenseType.Free)
                items.add(
                    if (feature == PurchaseFeature.DisableAds) resources.textp0()
                    else resources.textx0(),
                )
            }
            val available = getAvailableProduct()
            if (filesInteractor.isPurchased(available)) {
                options.add(LicenseType.FullPro)
                items.add(resources.textR2())
            }
            // This dialog returns through select under the same tag, which routes the user's pick
            // to onPickProgress.
            it.showSongsDialog(CHOOSE_ACTION_PURCHASE_FEATURE_DIALOG, title, items, -1, null)

        } else {
            // Busy with Uninitialized billing returns after message 40. Any other state shows a
            // toast, then still logs and, when supported holds, calls setSongType.
            if (noBillingConnection) {
                ScreenMessages.showMessage(it, resources, 40, false)
                return
            } else {
                val message =
                    (filesInteractor.state as? BillingInteractor.BillingState.ErrorState)?.exception?.messageOf()
                        ?: resources.textV(103)
                it.showToast(message)
            }
            when {
                supported -> {
                    logUsage(logger2, "Pd", "fr")
                    filesInteractor.setSongType(it, feature)
                }
                else -> {
                    logUsage(logger2, "Pd", "un")
                }
            }

        }
    }

    /**
     * Only the five Buy…Feature actions map to a product; any other action throws
     * IllegalStateException, so callers must filter first, as isFeatureAvailable does.
     */
    private fun MenuAction.toBillingProduct(): BillingProduct {
        return when (this) {
            MenuAction.BuyDisableAdsFeature -> BillingProduct.DisableAds
            MenuAction.BuyPrintFeature -> BillingProduct.PrintSongs
            MenuAction.BuySharePlaylistsFeature -> BillingProduct.SharePlaylists
            MenuAction.BuyDropboxFeature -> BillingProduct.Dropbox
            MenuAction.BuyGoogleDriveFeature -> BillingProduct.GoogleDrive
            else -> throw IllegalStateException("Unknown action $this")
        }
    }

    private fun applyFeature(feature: PurchaseFeature) {
        val it = view ?: return
        filesInteractor.setSongType(it, feature)
    }

    /**
     * Starting a pick on the choice dialog unbinds it and returns to main; picks on other dialogs
     * are ignored.
     */
    override fun onPickStart(dialog: PickerDialogView) {
        if (dialog == listDialog) {
            closeListDialog()
            router.goToMain()
        }
    }

    /**
     * Returns false when there is no view. Back is consumed only while an info dialog is open, in
     * which case the dialog is closed and deleteSong is called. Other actions not listed here fall
     * through to the base class.
     */
    override fun isFeatureAvailable(action: MenuAction): Boolean {
        val it = view ?: return false
        return when (action) {
            MenuAction.Back -> {
                return infoDialog?.let { dialog ->
                    dialog.close()
                    filesInteractor.deleteSong(it)
                    true
                } ?: false
            }

            MenuAction.BuyDisableAdsFeature,
            MenuAction.BuyPrintFeature,
            MenuAction.BuySharePlaylistsFeature,
            MenuAction.BuyDropboxFeature,
            MenuAction.BuyGoogleDriveFeature,
                -> {
                val product = action.toBillingProduct()
                // Stored before purchaseProduct runs, so the later choice-dialog callback can find
                // the product.
                pendingProduct = product
                purchaseProduct(product)
                true
            }

            // The full package goes straight to buyProduct without the choice dialog, and
            // buyProduct records it as pendingProduct.
            MenuAction.BuyFullProFeature -> {
                buyProduct(getAvailableProduct())
                true
            }

            else -> super.isFeatureAvailable(action)
        }
    }

    /**
     * This presenter's three tags come before the base class's items.
     */
    override fun getItems(): List<String> {
        return mutableListOf(
            CHOOSE_ACTION_PURCHASE_FEATURE_DIALOG,
            PURCHASE,
            FEATURE_PURCHASED_DIALOG
        ).apply {
            addAll(super.getItems())
        }
    }

    /**
     * Returns true while any of the three dialogs is held, and otherwise returns the base result.
     */
    override fun isEmpty2(): Boolean {
        return (
                infoDialog ?: listDialog ?: confirmDialog
                )?.let {
                true
            } ?: super.isEmpty2()
    }

    /**
     * After detach no dialog callback can reach this presenter, and steps that need the view
     * return early.
     */
    override fun detachView() {
        super.detachView()
        view = null
        closeListDialog()
        closeConfirmDialog()
        closeInfoDialog()
    }

    /**
     * Any toggle result closes the dialog and returns to main. Only a checked state opens the
     * purchase for pendingProduct; if no product is recorded, it shows message 176 instead.
     */
    override fun onStateChanged(dialog: ToggleDialogView, isChecked: Boolean) {

        closeConfirmDialog()
        router.goToMain()
        if (isChecked) {
            val product = pendingProduct
            if (product != null) {
                router.openPurchase(product)
            } else {
                view?.let {
                    ScreenMessages.showMessageResource(it, resources, 176)
                }
            }
        }
    }

    override fun onPositive() {
        closeInfoDialog()
    }

    /**
     * The base select runs first. A dialog is bound only when both its tag and its type match, so
     * a dialog of the wrong type under a known tag gets no listener.
     */
    override fun select(tag: String, dialogView: ScreenArgs) {
        super.select(tag, dialogView)
        if (tag == CHOOSE_ACTION_PURCHASE_FEATURE_DIALOG && dialogView is PickerDialogView) {
            listDialog = dialogView
            dialogView.setPickerListener(this)
        }
        if (tag == PURCHASE && dialogView is ToggleDialogView) {
            confirmDialog = dialogView
            dialogView.setStateListener(this)
        }
        if (tag == FEATURE_PURCHASED_DIALOG && dialogView is MessageDialogView) {
            infoDialog = dialogView
            dialogView.setButtonListener(this)
        }
    }

    override fun onNegative() {

    }

    override fun onPickEnd(dialog: PickerDialogView) {
    }

    override fun onPickProgress(dialog: PickerDialogView, num: Int) {
        // num indexes options, which purchaseProduct filled in the same order as the dialog items.
        val licenseType = options[num]
        val product = pendingProduct
        if (product == null) {
            view?.let {
                ScreenMessages.showMessageResource(it, resources, 176)
            }
            return
        }
        when (licenseType) {
            // FullPro buys the available bundle rather than pendingProduct, Paid buys
            // pendingProduct, and Free applies its feature without a purchase.
            LicenseType.FullPro -> {
                logUsage(logger2, "Pf", "fp")
                buyProduct(getAvailableProduct())
            }

            LicenseType.Paid -> {
                logUsage(logger2, "Pf", "pd")

                buyProduct(product)
            }

            LicenseType.Free -> {
                logUsage(logger2, "Pf", "fr")

                applyFeature(product.toFeature())
            }
        }
    }
}
