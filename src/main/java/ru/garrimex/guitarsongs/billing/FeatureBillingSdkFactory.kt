/*
 * Factory that gives each purchase listener a new store manager, passing the features enabled by
 * default and the analytics logger.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.billing.BillingProduct

class FeatureBillingSdkFactory(
    private val enabledByDefaultFeatures: Set<BillingProduct>,
    private val analytics: AnalyticsLogger
) : PurchaseMapper {

    override fun toPurchase(observer: PurchaseListener): BillingManager {
        return HuaweiBillingSdk(enabledByDefaultFeatures, observer, analytics)
    }

}
