/*
 * Defines the contract a billing backend offers to screens: setup, purchase launch, product
 * lookups and activity callbacks. Several members default to BillingSdkDefaults helpers, which
 * receive this manager. Progress is reported through the state property as a BillingState. Its
 * Ready variant turns owned products and free features into the feature set the app unlocks.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.PolicyType

interface BillingManager {
    val state: BillingState

    fun startBillingSetup(activity: NamedItem)
    fun onScreenAttached(activity: NamedItem)
    /**
     * Declared to throw ErrorCodeException, but Kotlin does not force callers to catch it, so each
     * call site has to handle it on its own.
     */
    @Throws(ErrorCodeException::class)
    fun launchPurchase(activity: NamedItem, product: BillingProduct)
    fun restoreState(params: Bundleable) = BillingSdkDefaults.restoreDefaultState(this, params)
    fun getProduct(product: BillingProduct): PolicyType? = BillingSdkDefaults.getDefaultProductInfo(this, product)
    fun getProductDetails(product: BillingProduct): ProductInfo2?
    fun isProductAvailable(product: BillingProduct): Boolean
    fun canRestore(activity: NamedItem): Boolean = BillingSdkDefaults.shouldShowScreen(this, activity)
    fun onResume(activity: NamedItem) = BillingSdkDefaults.onDefaultScreenShown(this, activity)
    fun onActivityResult(activity: NamedItem, data: Bundleable)

    /**
     * Each state carries a fixed numeric code, from 0 for Unavailable to 5 for RecoverableError,
     * and no two variants share a code.
     */
    sealed class BillingState(val code: Int) {
        /**
         * Billing is not available.
         */
        data class Unavailable(val exception: Exception): BillingState(0)

        /**
         * Starting state.
         */
        data object Uninitialized: BillingState(1)

        data object Initializing: BillingState(2)

        data class Ready(
            val isWithCachedResult: Boolean,
            val products: Set<BillingProduct> = emptySet(),
            val freeFeatures: Set<PurchaseFeature> = emptySet(),
        ): BillingState(3) {
            /**
             * Computed on each access by merging the free features with the feature of every owned
             * product. If anything maps to FullPro, every PurchaseFeature entry is unlocked. For
             * example, products {DisableAds} with free {PrintSongs} give {DisableAds, PrintSongs},
             * while products {FullProLimited} give all entries.
             */
            val effectiveFeatures: Set<PurchaseFeature> get() {
                val allFeatures = freeFeatures + products.map { it.toFeature() }.toSet()
                if (PurchaseFeature.FullPro in allFeatures) {
                    return PurchaseFeature.entries.toSet()
                } else {
                    return allFeatures
                }
            }
        }

        data class NeedToShowDialog(val message: String?): BillingState(4)

        data class RecoverableError(val exception: Exception): BillingState(5)
    }

    enum class PurchaseStatus {
        PURCHASED,
        REFUNDED,
        PENDING,
        FAKE,
        SERVER_ERROR,
        UNKNOWN
    }
}
