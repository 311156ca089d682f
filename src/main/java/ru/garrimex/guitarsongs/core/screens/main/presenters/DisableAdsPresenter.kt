/*
 * Offers the discounted disable-ads purchase in a two-button dialog and logs each answer under a
 * usage category. getCount2 returns 100 only when the billing checks pass and 120 days have passed
 * since the later of the last offer and bVerificationDate. isEnabled shows the dialog and records
 * the time it was shown. select binds the dialog by tag so that its callbacks reach this
 * presenter.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import kotlin.math.max
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.logUsage
import ru.garrimex.guitarsongs.core.screens.ScreenMessages
import ru.garrimex.guitarsongs.core.screens.base.BaseView
import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.core.screens.base.ScreenArgs
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor

class DisableAdsPresenter (
    scope: Scope,
    private val router: MainRouter) : BasePresenter2(scope), ItemSelectionListener {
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

    private fun logDialogAnswer(answer: String) {
        logUsage(logger2, LOG_CATEGORY, answer)
    }

    override fun isEnabled(): Boolean {
        view?.let { view ->
            DialogViewDefaults.showMessage(view, DIALOG_TAG, resources.disableAdsDialogTitle(), resources.disableAdsDialogMessage(),
                    resources.disableAdsDialogPositive(), resources.disableAdsDialogNegative())
            // This is recorded right after showing, so the 120-day wait in getCount2 restarts from
            // this moment.
            repository.specialOfferDialogDate = currentUnixTime()
            return true
        }
        return false
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onItemRemoved(dialog: ItemDialogView) {
        // The answer is logged before the purchase is opened, so it is recorded even if opening
        // fails.
        logDialogAnswer("Yes")
        try {
            router.openPurchase(BillingProduct.DisableAdsWithDiscount)
        } catch (err: ErrorCodeException) {
            view?.let {
                ScreenMessages.showMessageResource(it, resources, err.errorCode)
            }
        }
    }

    override fun getItems() = mutableListOf(DIALOG_TAG).apply { addAll(super.getItems()) }
    override fun onItemEdited(dialog: ItemDialogView) {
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
        // All five checks must hold: installer id other than "ruStore", filesInteractor busy,
        // DisableAdsWithDiscount reported purchased, billing state Initialized, and DisableAds not
        // yet available. If any check fails, the base value is used.
        return if (settings.getInstallerId() != "ruStore"
            && filesInteractor.isBusy()
            && filesInteractor.isPurchased(BillingProduct.DisableAdsWithDiscount)
            && filesInteractor.state is BillingInteractor.BillingState.Initialized
            && !filesInteractor.isAvailableFor(PurchaseFeature.DisableAds)
        ) {
            // Whichever of the two dates is later becomes the starting point, so either one
            // restarts the wait.
            val lastDate = max(repository.specialOfferDialogDate, repository.bVerificationDate)
            val diff = currentUnixTime() - lastDate
            val elapsedDays = repository.disableAdsFeatureForFreeUsagesCount
            // More than 10,368,000 s must have passed, and the stored count must be below 4. For
            // example, lastDate 1,000,000,000 and now 1,020,000,000 give a diff of 20,000,000, so
            // a count of 3 yields 100.
            if (diff > 120 * 86400 && elapsedDays < 4) 100
            else super.getCount2()
        } else super.getCount2()
    }

    override fun onItemMoved(dialog: ItemDialogView) {
        logDialogAnswer("No")
    }

    companion object {
        private const val DIALOG_TAG = "SOA.SODT"
        private const val LOG_CATEGORY = "SOD"
    }
}
