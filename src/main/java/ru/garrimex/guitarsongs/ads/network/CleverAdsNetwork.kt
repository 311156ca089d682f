/*
 * Configures the CAS mediation SDK as an ad network. It exposes one banner, interstitial and
 * rewarded factory, each bound to this network. doInitialize builds the SDK manager for the
 * screen's activity and reports completion through the listener.
 */
package ru.garrimex.guitarsongs.ads.network

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.android.AdsDebugConfig
import com.facebook.ads.AdSettings
import ru.garrimex.guitarsongs.ads.banner.CasBannerFactory
import ru.garrimex.guitarsongs.ads.interstitial.AdapterInterstitialFactory
import ru.garrimex.guitarsongs.ads.rewarded.CasRewardedFactory
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.platform.toActivity

class CleverAdsNetwork(private val gsContext : DeviceEnvironment, private val analytics: AnalyticsLogger) : AdNetworkBase() {
    override val id = 'C';
    override val name = "cas"
    val packageName = gsContext.packageName;
    override val banners = listOf(CasBannerFactory(this, analytics))
    override val interstitials = listOf(AdapterInterstitialFactory(this))
    override val rewarded = listOf(CasRewardedFactory(this, analytics))

    override fun doInitialize(screen: NamedItem, onFinished: () -> Unit) {
        val activity = screen.toActivity()
        // Premium users run the SDK in test mode.
        val testMode = gsContext.isPremium()
        debug(analytics.logger, "$TAG doInitialize")
        AdsDebugConfig.settings.muteVideo = true
        // Sets the Facebook SDK's data processing options before the manager is built.
        AdSettings.setDataProcessingOptions(arrayOf<String?>("LDU"), 0, 0);
        AdsDebugConfig.buildManager()
            .setCasId(gsContext.packageName)
            .setListener {cfg:InitialConfiguration->
                analytics.logCategory(AnalyticsLogger.AnalyticsCategory.AdsStat, "doInitialize::finished",
                    "${cfg.error}\n${cfg.countryCode}\n${cfg.isConsentRequired}\n${cfg.consentFlowStatus}");
                onFinished();
            }
            .setAdTypes(AdType.Banner, AdType.Interstitial,
                AdType.Rewarded)
            .setTestMode(testMode)
            .build(activity);
    }

    companion object {

        private val TAG = "CAS";
    }
}
