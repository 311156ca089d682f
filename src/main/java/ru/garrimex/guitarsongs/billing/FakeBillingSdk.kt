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
) : IBillingSdk, CoroutineScope {

    /**
     * The observer is notified only when the new state differs from the current one by equals, so
     * assigning the same state twice neither logs nor notifies.
     */
    override var state: IBillingSdk.State = IBillingSdk.State.Uninitialized
        private set(value) {
            if (field != value) {
                logger.info("FakeBS state: $field -> $value")
                field = value
                observer.onPurchaseUpdated(this, value)
            }
        }
    /**
     * The context is read from scope on each access, so launch always runs on MainScope regardless
     * of declaration order.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val scope = MainScope()

    override fun getProductInfo(product: BillingProduct): PolicyType? {
        return BillingSdkDefaults.getDefaultProductInfo(this, product)
    }

    override fun createProductDetails(product: BillingProduct): ProductInfo2 {
        // The price is always "0 USD", and both name fields use the feature name.
        return ProductInfo2(product, product.toFeature().name, product.toFeature().name, "0 USD")
    }

    override fun isAvailableToBuy(product: BillingProduct): Boolean {
        return availableToBuyProducts.contains(product)
    }

    override fun canShowScreen(screen: NamedItem): Boolean {
        return BillingSdkDefaults.shouldShowScreen(this, screen)
    }

    override fun onScreenShown(screen: NamedItem) {
        BillingSdkDefaults.onDefaultScreenShown(this, screen)
    }

    override fun restoreFromBundle(data: Bundleable) {
        BillingSdkDefaults.restoreDefaultState(this, data)
    }

    /**
     * The state becomes Initializing at once, then changes after 1000 ms. Unavailable gives error
     * 997, both Recoverable types give NeedToShowDialog, and the other types give Ready with the
     * configured purchases.
     */
    override fun checkAvailability(screen: NamedItem) {
        state = IBillingSdk.State.Initializing
        launch {
            delay(1000)
            state = when (type) {
                FakeBillingSdkFactory.PurchaseResult.Unavailable -> {
                    val message = "Unavailable"
                    IBillingSdk.State.Unavailable(ErrorCodeException(997, message = message))
                }
                FakeBillingSdkFactory.PurchaseResult.RecoverableSuccess, FakeBillingSdkFactory.PurchaseResult.RecoverableFail -> {
                    val message = "Need to show dialog"
                    IBillingSdk.State.NeedToShowDialog(message)
                }
                else -> IBillingSdk.State.Ready(isWithCachedResult = false, products = purchases)
            }
        }
    }

    override fun resolveDialog(screen: NamedItem) {
        // Precondition: the current state must be NeedToShowDialog, or this throws
        // ClassCastException before anything is launched.
        state as IBillingSdk.State.NeedToShowDialog
        launch {
            delay(1000)
            // Only RecoverableSuccess reaches Ready, and the other types get error 179.
            state = if (type == FakeBillingSdkFactory.PurchaseResult.RecoverableSuccess) {
                IBillingSdk.State.Ready(isWithCachedResult = false)
            } else {
                IBillingSdk.State.RecoverableError(ErrorCodeException(179, message = "Error2"))
            }
        }
    }

    override fun purchase(screen: NamedItem, product: BillingProduct) {
        // Precondition: the state must be Ready. This snapshot is taken now, so the product is
        // added to the state as it was at call time.
        val readyState = state as IBillingSdk.State.Ready
        launch {
            delay(1000)
            if (type == FakeBillingSdkFactory.PurchaseResult.AllPurchasesSuccess) {
                // For example, Ready{DisableAdsWithDiscount} buying FullPro becomes
                // Ready{DisableAdsWithDiscount, FullPro}. Since products is a set, buying an owned
                // product leaves it unchanged.
                state = readyState.let { it.copy(products = it.products + product) }
                observer.onConsumeError(product, null)
            } else {
                // Every type except AllPurchasesSuccess reports error code 1 here.
                observer.onServiceError(product, 1, "Purchase failed")
            }
        }
    }

    override fun restoreScreen(screen: NamedItem, data: Bundleable) {
        TODO("Not implemented")
    }

}
