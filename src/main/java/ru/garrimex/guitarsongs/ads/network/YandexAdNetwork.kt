/*
 * Sets up the Yandex Mobile Ads network. It offers two banner factories, one interstitial factory
 * and one rewarded factory, all bound to this network. doInitialize starts the SDK on the screen's
 * activity and calls onFinished from the SDK's completion callback, which lets AdNetworkBase mark
 * the network initialized.
 */
package ru.garrimex.guitarsongs.ads.network

import android.app.Activity
import com.yandex.mobile.ads.common.MobileAds
import ru.garrimex.guitarsongs.ads.banner.BannerAdProvider
import ru.garrimex.guitarsongs.ads.banner.NoShowBannerFactory
import ru.garrimex.guitarsongs.ads.banner.ShowOnLoadBannerFactory
import ru.garrimex.guitarsongs.ads.interstitial.DefaultInterstitialAdFactory
import ru.garrimex.guitarsongs.ads.interstitial.InterstitialAdProvider
import ru.garrimex.guitarsongs.ads.isRunningInTestLab
import ru.garrimex.guitarsongs.ads.rewarded.YandexRewardedFactory
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.platform.toActivity

class YandexAdNetwork(analytics: AnalyticsLogger, preferences: Settings) : AdNetworkBase() {
    override val id = 'Y';
    override val name = "yan"
    /**
     * This preference value is what both banner factories receive as useTestAds.
     */
    private val useTestAds = preferences.canReuseYandexBannerOnOtherActivity;
    /**
     * Both banner variants share the same useTestAds value, and their order in the list is kept.
     */
    override val banners = listOf<BannerAdProvider>(
        NoShowBannerFactory(this, useTestAds),
        ShowOnLoadBannerFactory(this, useTestAds)
    )
            override val interstitials
        = listOf<InterstitialAdProvider>(
                DefaultInterstitialAdFactory(this)
    )
            override val rewarded
        = listOf(YandexRewardedFactory(this, analytics));

    override fun doInitialize(screen: NamedItem, onFinished: () -> Unit) {
        val context: Activity = screen.toActivity()
        // The debug error indicator is turned on only when the app runs in a test lab.
        val testMode = context.isRunningInTestLab()

        // Completion is signalled only inside this callback, so isInitialized stays false until
        // the SDK finishes.
        MobileAds.initialize(context) {
            MobileAds.enableDebugErrorIndicator(testMode);
            onFinished();
        }
    }
}
