package ru.garrimex.guitarsongs.ads.rewarded

import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnRewardEarnedListener
import com.cleversolutions.ads.ScreenAdContentCallback
import com.cleversolutions.ads.android.RewardedAd
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdNetwork
import ru.garrimex.guitarsongs.core.ads.AdNetworkListener
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.platform.toActivity

/**
 * Adapts one velvovik screen ad to AdNetwork. SDK callbacks go to whichever listener
 * method the code picks, not the same-named one.
 */
class CasRewardedAd(casId: String, analytics: AnalyticsLogger, override val provider : String) : AdNetwork {
    private val logger = analytics.logger
    private var loading = false
    private var listener: AdNetworkListener? = null
    private val adListener = object : ScreenAdContentCallback() {
        private var rewardGranted = false
        override fun onAdClicked(ad: AdImpression) {
            info(logger, "onAdClicked::")
        }

        override fun onAdDismissed(ad: AdImpression) {
            rewardGranted = false
            info(logger, "onRewardedVideoAdClosed")
            listener?.onAdShown(this@CasRewardedAd)

        }

        override fun onAdFailedToLoad(format: AdType, error: AdError) {
            // Failures for any other format are dropped without logging.
            if (format == AdType.Rewarded || format == AdType.Interstitial) {
                // a load failure while an ad is on screen is only logged
                if (rewardGranted) {
                    analytics.logWarning("onRewardedVideoAdFailedToLoad", "Extra")
                } else {
                    info(logger, "onRewardedVideoAdFailedToLoad, error=" + error)
                    // Cleared before the listener runs, so isLoading reads false inside the
                    // callback.
                    loading = false
                    listener?.onAdLoadFailed(this@CasRewardedAd, 95, error.message)
                }
            }
        }

        override fun onAdFailedToShow(format: AdType, adStatus: AdError) {
            info(logger, "onAdFailedToShowFullScreenContent, error = $adStatus")
            listener?.onAdShowFailed(this@CasRewardedAd, 96, adStatus.message)
        }

        override fun onAdLoaded(ad: AdImpression) {
            info(logger, "onRewardedVideoAdLoaded")
            loading = false
            listener?.onAdClicked(this@CasRewardedAd)
        }

        override fun onAdShowed(ad: AdImpression) {
            info(logger, "onRewardedVideoStarted")
            // Stays true until onAdDismissed() runs. An onAdFailedToLoad() callback in between only
            // logs a warning and leaves loading and the listener untouched.
            rewardGranted = true
            listener?.onAdClosed(this@CasRewardedAd)
        }
    }

    /**
     * The callback object is attached at construction, so callbacks can arrive before setListener;
     * until then they only reach the log.
     */
    private val casAd = RewardedAd(casId).apply {
        contentCallback = adListener
        isAutoloadEnabled = false
        isExtraFillInterstitialAdEnabled = true
    }
    /**
     * Passed with every load; its callback is relayed as onAdLoaded.
     */
    private val screenListener = object : OnRewardEarnedListener {
        override fun onUserEarnedReward(ad: AdImpression) {
            listener?.onAdLoaded(this@CasRewardedAd)
        }
    }

    override fun init(screen: NamedItem) {

    }

    override fun load(screen: NamedItem) {
        val activity = screen.toActivity()
        casAd.show(activity, screenListener)
    }

    override fun setListener(listener: AdNetworkListener?) {
        this.listener = listener
    }

    override fun show(screen: NamedItem) {
        val activity = screen.toActivity()
        casAd.load(activity)
        // Raised only after load() returns, so an exception from load() leaves isLoading false.
        loading = true
    }

    /**
     * The listener is detached before destroy(), so callbacks raised during teardown reach nobody.
     */
    override fun destroy() {
        loading = false
        setListener(null)
        casAd.destroy()
    }

    override fun onPause() {

    }

    override val isLoaded: Boolean
        get() = casAd.isLoaded
    override val isLoading: Boolean
        get() = loading
}
