package ru.garrimex.guitarsongs.ads.network

import com.velvovik.adapters.AudienceNetworkSettings
import com.cleversolutions.ads.j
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
        // Test mode is on for premium users.
        val testMode = gsContext.isPremium()
        debug(analytics.logger, "$TAG doInitialize")
        com.cleversolutions.ads.android.a.b.r(true)
        // Audience Network is told to use Limited Data Use, with country and state 0 so its SDK
        // determines the location itself.
        AudienceNetworkSettings.setDataProcessingOptions(arrayOf<String?>("LDU"), 0, 0);
        com.cleversolutions.ads.android.a.a()
            .d(gsContext.packageName)
            .a {cfg:j->
                analytics.logEvent(AnalyticsLogger.Category.AdsStat, "doInitialize::finished",
                    "${cfg.b()}\n${cfg.a()}\n${cfg.d()}\n${cfg.c()}");
                // onFinished runs only from this callback, after the values are logged, so the
                // network counts as initialized only when it fires.
                onFinished();
            }
            .b(com.cleversolutions.ads.f.Banner, com.cleversolutions.ads.f.Interstitial,
                com.cleversolutions.ads.f.Rewarded)
            .c(testMode)
            .e(activity);
    }

    companion object {

        private val TAG = "CAS";
    }
}
