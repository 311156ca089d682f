/*
 * Simulates a store so the purchase flow can run without one. Each step waits one second on the
 * main-thread scope, then moves the state, and every real change is logged and pushed to the
 * observer. Calls must come in order: startBillingSetup, then onScreenAttached if setup asked for
 * a dialog, then launchPurchase once Ready.
 */
package ru.garrimex.guitarsongs.billing

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.PolicyType

/** Billing SDK stub that simulates store responses according to [type]. */
internal class FakeBillingSdk(
    private val type: FakeBillingSdkFactory.PurchaseResult,
    private val availableToBuyProducts: Set<BillingProduct>,
    private val purchases: Set<BillingProduct>,
    private val logger: Logger,
    private val observer: PurchaseListener
) : BillingManager, CoroutineScope {

    /**
     * The setter ignores values equal to the current state, so the observer hears each distinct
     * transition once.
     */
    override var state: BillingManager.BillingState = BillingManager.BillingState.Uninitialized
        private set(value) {
            if (field != value) {
                logger.info("FakeBS state: $field -> $value")
                field = value
                observer.onPurchaseUpdated(this, value)
            }
        }
    /**
     * Every launch runs in the MainScope below, read when the getter is called.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = MainScope()

    override fun getProduct(product: BillingProduct): PolicyType? {
        return BillingSdkDefaults.getDefaultProductInfo(this, product)
    }

    /**
     * Built from the product's feature name, passed twice, and a fixed zero price string.
     */
    override fun getProductDetails(product: BillingProduct): ProductInfo2 {
        return ProductInfo2(product, product.toFeature().name, product.toFeature().name, "0 USD")
    }

    override fun isProductAvailable(product: BillingProduct): Boolean {
        return availableToBuyProducts.contains(product)
    }

    override fun canRestore(screen: NamedItem): Boolean {
        return BillingSdkDefaults.shouldShowScreen(this, screen)
    }

    override fun onResume(screen: NamedItem) {
        BillingSdkDefaults.onDefaultScreenShown(this, screen)
    }

    override fun restoreState(data: Bundleable) {
        BillingSdkDefaults.restoreDefaultState(this, data)
    }

    /**
     * Initializing is reported at once; a second later Unavailable mode fails with code 997, both
     * Recoverable modes ask for a dialog, and the AllPurchases modes become Ready with the preset
     * purchases.
     */
    override fun startBillingSetup(screen: NamedItem) {
        state = BillingManager.BillingState.Initializing
        launch {
            delay(1000)
            state = when (type) {
                FakeBillingSdkFactory.PurchaseResult.Unavailable -> {
                    val message = "Unavailable"
                    BillingManager.BillingState.Unavailable(ErrorCodeException(997, message = message))
                }
                FakeBillingSdkFactory.PurchaseResult.RecoverableSuccess, FakeBillingSdkFactory.PurchaseResult.RecoverableFail -> {
                    val message = "Need to show dialog"
                    BillingManager.BillingState.NeedToShowDialog(message)
                }
                else -> BillingManager.BillingState.Ready(isWithCachedResult = false, products = purchases)
            }
        }
    }

    /**
     * The cast throws unless the state is NeedToShowDialog; after a second RecoverableSuccess
     * gives Ready and any other mode gives RecoverableError with code 179.
     */
    override fun onScreenAttached(screen: NamedItem) {
        state as BillingManager.BillingState.NeedToShowDialog
        launch {
            delay(1000)
            state = if (type == FakeBillingSdkFactory.PurchaseResult.RecoverableSuccess) {
                BillingManager.BillingState.Ready(isWithCachedResult = false)
            } else {
                BillingManager.BillingState.RecoverableError(ErrorCodeException(179, message = "Error2"))
            }
        }
    }

    /**
     * The cast throws unless the state is Ready; the snapshot taken here is what the later update
     * extends, so a change during the delay is overwritten.
     */
    override fun launchPurchase(screen: NamedItem, product: BillingProduct) {
        val readyState = state as BillingManager.BillingState.Ready
        launch {
            delay(1000)
            if (type == FakeBillingSdkFactory.PurchaseResult.AllPurchasesSuccess) {
                // Example: preset {DisableAdsWithDiscount} plus FullPro gives a Ready holding
                // both.
                state = readyState.let { it.copy(products = it.products + product) }
                observer.onConsumeError(product, null)
            } else {
                // Any mode other than AllPurchasesSuccess reports service error code 1 and leaves
                // the state unchanged.
                observer.onServiceError(product, 1, "Purchase failed")
            }
        }
    }

    override fun onActivityResult(screen: NamedItem, data: Bundleable) {
        TODO("Not implemented")
    }

}
