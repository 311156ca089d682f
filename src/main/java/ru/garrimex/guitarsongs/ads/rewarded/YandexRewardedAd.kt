/*
 * Wraps the Yandex Mobile Ads rewarded loader and ad as an AdNetwork, with the roles of load() and
 * show() swapped. show() requests an ad through RewardedAdLoader, and load() displays the one
 * already fetched. SDK events go to listener methods with other names: a finished load goes to
 * onAdClicked(), the start of display to onAdClosed(), the reward to onAdLoaded() and dismissal to
 * onAdShown(). rewardedAd holds the fetched ad from a successful load until it is dismissed, fails
 * to show or destroy() runs, and isLoaded reports exactly that.
 */
package ru.garrimex.guitarsongs.ads.rewarded

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdNetwork
import ru.garrimex.guitarsongs.core.ads.AdNetworkListener
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.platform.toActivity
import ru.garrimex.platform.toContext

class YandexRewardedAd(gsContext: DeviceEnvironment, analytics: AnalyticsLogger, override val provider: String) : AdNetwork {
    private val adUnitId = when{
        gsContext.isPremium -> "demo-rewarded-yandex"
        gsContext.deviceModel == "vint" -> "YANDEX_REWARDED_AD_UNIT_ID_VINT"
        gsContext.deviceModel == "rus" -> "YANDEX_REWARDED_AD_UNIT_ID_RUS"
        else -> TODO("Never happens")
    }

    private val adRequestConfig = com.yandex.mobile.ads.common.AdRequestConfiguration.Builder(adUnitId).build()
    private var rewardedAd: RewardedAd? = null
    private var listener: AdNetworkListener? = null
    private var loading = false
    private val logger = analytics.logger

    private val eventListener = object : RewardedAdEventListener{
        override fun onAdClicked() {

        }

        override fun onAdDismissed() {
            info(logger, "onRewardedVideoAdClosed")
            // Each ad is shown once. Dropping it here turns isLoaded false, so the next show()
            // must fetch another.
            rewardedAd?.setAdEventListener(null)
            rewardedAd = null
            listener?.onAdShown(this@YandexRewardedAd)
        }

        override fun onAdFailedToShow(adError: AdError) {
            rewardedAd?.setAdEventListener(null)
            rewardedAd = null
            // Display failures are reported with the fixed code 45 and the SDK's description.
            listener?.onAdShowFailed(this@YandexRewardedAd, 45, adError.description)
        }

        override fun onAdImpression(data: ImpressionData?) {

        }

        override fun onAdShown() {
            info(logger, "onRewardedVideoStarted")
            listener?.onAdClosed(this@YandexRewardedAd)
        }

        override fun onRewarded(reward: Reward) {
            info(logger, "onRewarded:: $reward")
            listener?.onAdLoaded(this@YandexRewardedAd)
        }
    }

    private val loadListener = object : RewardedAdLoadListener{
        override fun onAdFailedToLoad(error: AdRequestError) {
            error(logger,"onRewardedVideoAdFailedToLoad, error=" + error)
            loading = false
            listener?.onAdLoadFailed(this@YandexRewardedAd, error.code, error.description)
        }

        override fun onAdLoaded(loadedAd: RewardedAd) {
            info(logger, "onRewardedVideoAdLoaded")
            rewardedAd = loadedAd
            // The event listener is attached only to a loaded ad, so display callbacks cannot
            // arrive before this point.
            loadedAd.setAdEventListener(eventListener)
            loading = false
            listener?.onAdClicked(this@YandexRewardedAd)
        }
    }

    private val adLoader = RewardedAdLoader(gsContext.toContext()).apply {
        setAdLoadListener(loadListener)
    }

    override fun init(screen: NamedItem) {

    }

    override fun load(screen: NamedItem) {
        // With no loaded ad this does nothing and raises no callback.
        rewardedAd?.show(screen.toActivity()) ?: Unit
    }

    override fun setListener(listener: AdNetworkListener?) {
        this.listener = listener
    }

    override fun show(screen: NamedItem) {
        adLoader.loadAd(adRequestConfig)
        // Set after loadAd() returns, so an exception from loadAd() leaves isLoading false.
        loading = true
    }

    /**
     * Detaches both SDK listeners and the AdNetworkListener, so late SDK callbacks reach no one.
     * The loader itself is kept.
     */
    override fun destroy() {
        loading = false
        adLoader.setAdLoadListener(null)
        rewardedAd?.setAdEventListener(null)
        rewardedAd = null
        setListener(null)
    }

    override fun onPause() {

    }

    override val isLoaded: Boolean
        get() = rewardedAd != null
    override val isLoading: Boolean
        get() = loading
}
