package ru.garrimex.guitarsongs.ads.rewarded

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
    private val adListener = object : com.velvovik.sdk.screen.d() {
        private var rewardGranted = false
        override fun a(ad: com.velvovik.sdk.a) {
            info(logger, "onAdClicked::")
        }

        override fun b(ad: com.velvovik.sdk.a) {
            rewardGranted = false
            info(logger, "onRewardedVideoAdClosed")
            listener?.onAdShown(this@CasRewardedAd)

        }

        override fun c(format: com.velvovik.sdk.b, error: com.cleversolutions.ads.b) {
            // Failures for any other format are dropped without logging.
            if (format == com.velvovik.sdk.b.REWARDED || format == com.velvovik.sdk.b.INTERSTITIAL) {
                // a load failure while an ad is on screen is only logged
                if (rewardGranted) {
                    logWarning(analytics, "onRewardedVideoAdFailedToLoad", "Extra")
                } else {
                    info(logger, "onRewardedVideoAdFailedToLoad, error=" + error)
                    // Cleared before the listener runs, so isLoading reads false inside the
                    // callback.
                    loading = false
                    listener?.onAdLoadFailed(this@CasRewardedAd, 95, error.b())
                }
            }
        }

        override fun d(format: com.velvovik.sdk.b, adStatus: com.cleversolutions.ads.b) {
            info(logger, "onAdFailedToShowFullScreenContent, error = $adStatus")
            listener?.onAdShowFailed(this@CasRewardedAd, 96, adStatus.b())
        }

        override fun e(ad: com.velvovik.sdk.a) {
            info(logger, "onRewardedVideoAdLoaded")
            loading = false
            listener?.onAdClicked(this@CasRewardedAd)
        }

        override fun f(ad: com.velvovik.sdk.a) {
            info(logger, "onRewardedVideoStarted")
            // Stays true until b() runs. A c() callback in between only logs a warning and leaves
            // loading and the listener untouched.
            rewardGranted = true
            listener?.onAdClosed(this@CasRewardedAd)
        }
    }

    /**
     * The callback object is attached at construction, so callbacks can arrive before setListener;
     * until then they only reach the log.
     */
    private val casAd = com.velvovik.sdk.screen.b(casId).apply {
        e(adListener)
        d(false)
        f(true)
    }
    /**
     * Passed with every load; its callback is relayed as onAdLoaded.
     */
    private val screenListener = object : com.velvovik.sdk.screen.c() {
        override fun a(ad: com.velvovik.sdk.a) {
            listener?.onAdLoaded(this@CasRewardedAd)
        }
    }

    override fun init(screen: NamedItem) {

    }

    override fun load(screen: NamedItem) {
        val activity = screen.toActivity()
        casAd.g(activity, screenListener)
    }

    override fun setListener(listener: AdNetworkListener?) {
        this.listener = listener
    }

    override fun show(screen: NamedItem) {
        val activity = screen.toActivity()
        casAd.c(activity)
        // Raised only after c() returns, so an exception from c() leaves isLoading false.
        loading = true
    }

    /**
     * The listener is detached before a(), so callbacks raised during teardown reach nobody.
     */
    override fun destroy() {
        loading = false
        setListener(null)
        casAd.a()
    }

    override fun onPause() {

    }

    override val isLoaded: Boolean
        get() = casAd.b()
    override val isLoading: Boolean
        get() = loading
}
