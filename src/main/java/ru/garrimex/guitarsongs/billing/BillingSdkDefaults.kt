/*
 * Supplies fallback answers that billing managers delegate to; every method ignores its arguments,
 * so the manager and item passed in never change the result.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.model.PolicyType

object BillingSdkDefaults {
    /**
     * Null means no policy is known for the product.
     */
    fun getDefaultProductInfo(manager: BillingManager, product: BillingProduct): PolicyType? {
        return null
    }

    fun shouldShowScreen(manager: BillingManager, screen: NamedItem): Boolean {
        return false
    }

    fun onDefaultScreenShown(manager: BillingManager, screen: NamedItem) {

    }

    fun restoreDefaultState(manager: BillingManager, data: Bundleable) {

    }
}
