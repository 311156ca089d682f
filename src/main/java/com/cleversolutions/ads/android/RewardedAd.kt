package com.cleversolutions.ads.android

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnRewardEarnedListener
import com.cleversolutions.ads.ScreenAdContentCallback

/**
 * Rewarded ad of a CAS ID. The ad service has no network SDK to load from, so it never holds an
 * ad: a load ends with "not initialized" until the manager of its CAS ID is built, else with
 * "no fill", and a show with "not ready". Results reach contentCallback on the main thread, after
 * the call returns.
 */
class RewardedAd(private val casId: String) {

    private val main = Handler(Looper.getMainLooper())

    var contentCallback: ScreenAdContentCallback? = null

    /** Reloads by itself after a show or a failed load; there is nothing to reload here. */
    var isAutoloadEnabled = true

    /** Fills a missing rewarded ad with an interstitial one; there is none either. */
    var isExtraFillInterstitialAdEnabled = false

    val isLoaded: Boolean
        get() = false

    fun load(context: Context) {
        val error = if (AdsDebugConfig.manager?.getManagerId() == casId) AdError.NO_FILL
        else AdError.NOT_INITIALIZED
        main.post { contentCallback?.onAdFailedToLoad(AdType.Rewarded, error) }
    }

    fun show(activity: Activity, listener: OnRewardEarnedListener) {
        main.post { contentCallback?.onAdFailedToShow(AdType.Rewarded, AdError.NOT_READY) }
    }

    fun destroy() {
        contentCallback = null
    }
}
