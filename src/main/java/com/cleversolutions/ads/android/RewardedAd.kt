package com.cleversolutions.ads.android

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnRewardEarnedListener
import com.cleversolutions.ads.ScreenAdContentCallback
import com.velvovik.internal.content.screen.RewardedScreenAd
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat

/**
 * Rewarded ad of a CAS ID, loaded and shown by the mediation (RewardedScreenAd). Results reach
 * contentCallback on the main thread, after the call returns.
 */
class RewardedAd(private val casId: String) {

    var contentCallback: ScreenAdContentCallback? = null

    /** Reloads by itself after a show or a failed load. */
    var isAutoloadEnabled = true
        set(value) {
            field = value
            content?.updateAutoReload(value)
        }

    /** Fills a missing rewarded ad with an interstitial one. */
    var isExtraFillInterstitialAdEnabled = false

    private var content: RewardedScreenAd? = null

    private val events = object : com.velvovik.sdk.screen.ScreenAdContentCallback() {
        override fun onAdLoaded(ad: AdContentInfo) {
            contentCallback?.onAdLoaded(ad as AdImpression)
        }

        override fun onAdFailedToLoad(format: AdFormat, error: AdStatus) {
            contentCallback?.onAdFailedToLoad(AdType.Rewarded, error)
        }

        override fun onAdShowed(ad: AdContentInfo) {
            contentCallback?.onAdShowed(ad as AdImpression)
        }

        override fun onAdFailedToShow(format: AdFormat, error: AdStatus) {
            contentCallback?.onAdFailedToShow(AdType.Rewarded, error)
        }

        override fun onAdClicked(ad: AdContentInfo) {
            contentCallback?.onAdClicked(ad as AdImpression)
        }

        override fun onAdDismissed(ad: AdContentInfo) {
            contentCallback?.onAdDismissed(ad as AdImpression)
        }
    }

    val isLoaded: Boolean
        get() = content?.isReady() == true

    fun load(context: Context) {
        val ad = content ?: RewardedScreenAd(context, casId).also {
            (it.adRequest as ScreenAdRequest).screenAdListener = events
            it.updateAutoReload(isAutoloadEnabled)
            content = it
        }
        ad.loadAd(context, 0)
    }

    /** The reward reaches listener once the user has earned it. */
    fun show(activity: Activity, listener: OnRewardEarnedListener) {
        val ad = content
        if (ad == null) {
            contentCallback?.onAdFailedToShow(AdType.Rewarded, AdStatus.NOT_READY)
            return
        }
        ad.rewardListener = listener
        ad.show(activity, false)
    }

    fun destroy() {
        contentCallback = null
        content?.destroy()
    }
}
