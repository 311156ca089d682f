/*
 * Builds a CompositeBillingSdk over the given child factories and passes the supplied observer
 * through to it.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.model.Settings

class CompositeBillingSdkFactory(
    private val appPreferences: Settings,
    private val logger: Logger,
    private val billingSdkFactories: List<PurchaseMapper>
) : PurchaseMapper {
    /**
     * Each call creates a new composite, which in turn builds new children from every factory.
     */
    override fun toPurchase(observer: PurchaseListener): BillingManager {
        return CompositeBillingSdk(
            billingSdkFactories,
            appPreferences,
            logger,
            observer
        )
    }
}
