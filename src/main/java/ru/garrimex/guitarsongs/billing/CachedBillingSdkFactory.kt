/*
 * Factory that turns a purchase listener into a billing manager, handing that listener over with
 * the cipher, cache, localizer, settings and analytics it was built with.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.platform.ContextHolder

class CachedBillingSdkFactory(
    private val gsContext: ContextHolder,
    private val servResponseCryptor: Cipher,
    private val resultCache: ProductStateStore,
    private val localizer: Localizer,
    private val appPreferences: Settings,
    private val analytics: AnalyticsLogger
) : PurchaseMapper {

    /**
     * Each call builds a new manager; only the constructor dependencies are reused across calls.
     */
    override fun toPurchase(observer: PurchaseListener): BillingManager {
        return RuStoreBillingSdk(gsContext, servResponseCryptor, resultCache, observer, localizer, appPreferences, analytics)
    }
}
