/*
 * Factory for the server-backed manager: it holds network, connectivity, hashing, encoding,
 * encryption, cache, localizer, settings and analytics dependencies and hands them, with the
 * listener, to a new ServerBillingHandler on each toPurchase call.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.model.CallFactory
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.platform.NetworkMonitor
import ru.garrimex.platform.Sha256Encoder
import ru.garrimex.platform.TextCodec

class NetworkBillingSdkFactory(
    private val gsContext: DeviceEnvironment,
    private val httpClient: CallFactory,
    private val networkMonitor: NetworkMonitor,
    private val localizer: Localizer,
    private val appPreferences: Settings,
    private val sha256Encoder: Sha256Encoder,
    private val base64Coder: TextCodec,
    private val servResponseCryptor: Cipher,
    private val resultCache: ProductStateStore,
    private val analytics: AnalyticsLogger
) : PurchaseMapper {

    /**
     * Arguments are positional, so their order must match ServerBillingHandler's constructor;
     * analytics goes before the hashing and encoding helpers here, unlike the field order above.
     */
    override fun toPurchase(observer: PurchaseListener): BillingManager {
        return ServerBillingHandler(gsContext, httpClient, networkMonitor, localizer, appPreferences, analytics, sha256Encoder, base64Coder, servResponseCryptor, resultCache, observer)
    }
}
