/*
 * Factory that wraps each purchase listener in a new BillingHandler, passing along the context,
 * settings, text codec, cipher and analytics given at construction.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.platform.ContextHolder
import ru.garrimex.platform.TextCodec

class CryptoBillingSdkFactory(
    private val gsContext: ContextHolder,
    private val appPreferences: Settings,
    private val base64Coder: TextCodec,
    private val servResponseCryptor: Cipher,
    private val analytics: AnalyticsLogger
) : PurchaseMapper {

    /**
     * Only the constructor dependencies are reused; each call yields a fresh handler.
     */
    override fun toPurchase(observer: PurchaseListener): BillingManager {
        return BillingHandler(gsContext, appPreferences, base64Coder, servResponseCryptor, observer, analytics)
    }

}
