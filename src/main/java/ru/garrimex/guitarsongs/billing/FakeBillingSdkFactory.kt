/*
 * Configures simulated billing managers: the mode and the two product sets chosen here decide what
 * every manager it creates reports.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.logger.Logger

class FakeBillingSdkFactory(
    private val logger: Logger,
    private val type: PurchaseResult = PurchaseResult.AllPurchasesSuccess,
    private val availableToBuyProducts: Set<BillingProduct> = setOf(
        BillingProduct.FullPro,
        BillingProduct.FullProWithDiscount,
        BillingProduct.DisableAds,
        BillingProduct.DisableAdsWithDiscount,
        BillingProduct.SharePlaylists
    ),
    private val purchases: Set<BillingProduct> = setOf(
        BillingProduct.DisableAdsWithDiscount
    )
) : PurchaseMapper {

    /**
     * Unavailable fails setup, the Recoverable modes go through a dialog step, and the
     * AllPurchases modes reach Ready, then succeed or fail on purchase.
     */
    enum class PurchaseResult { Unavailable, RecoverableSuccess, RecoverableFail, AllPurchasesSuccess, AllPurchasesFail }

    override fun toPurchase(observer: PurchaseListener): BillingManager {
        return FakeBillingSdk(type, availableToBuyProducts = availableToBuyProducts, purchases = purchases.toSet(), logger, observer)
    }
}
