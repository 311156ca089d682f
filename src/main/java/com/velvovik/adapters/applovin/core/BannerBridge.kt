/*
 * Forwards banner-style ad events to a MaxAdViewAdapterListener, and on load builds the ad's view
 * on the main thread before reporting it. onAdLoaded converts the request, registers the bridge as
 * the ad's listener and posts createAdView to MainExecutor. createAdView makes the view visible
 * and passes it to MAX with its size in dp and its creative id. A failure while building the view
 * becomes a load failure and destroys the ad.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import android.util.Log
import android.view.View
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdNetworkNames

internal class BannerBridge(
    private val listener: MaxAdViewAdapterListener,
    format: AdFormat
) : AdapterBridge(format) {

    companion object {
        /**
         * Uses the view's layout size, converted from px to dp, only when both dimensions are
         * positive. For example, wrap_content or match_parent (-2 or -1) falls back to the
         * requested size, such as 320 by 50.
         */
        private fun createAdView(ad: MediationAd, bridge: BannerBridge, request: MultiImageAdRequest) {
            try {
                ad.listener = bridge

                // The cast throws for an ad that is not a BannerMediationAd, and the catch below
                // turns that into an INTERNAL_ERROR load failure.
                val view = (ad as BannerMediationAd).createView(request, bridge)
                val adWidth: Int
                val adHeight: Int
                val layoutParams = view.layoutParams
                if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
                    adWidth = AppLovinSdkUtils.pxToDp(view.context, layoutParams.width)
                    adHeight = AppLovinSdkUtils.pxToDp(view.context, layoutParams.height)
                } else {
                    adWidth = request.adSize.width
                    adHeight = request.adSize.height
                }
                if (view.visibility != View.VISIBLE)
                    view.visibility = View.VISIBLE

                // Sized for the three keys at most: width, height and an optional creative id.
                val extraInfo = Bundle(3)
                extraInfo.putInt("ad_width", adWidth)
                extraInfo.putInt("ad_height", adHeight)
                val creativeId = ad.creativeId
                if (creativeId != null) {
                    extraInfo.putString("creative_id", creativeId)
                }

                bridge.listener.onAdViewAdLoaded(view, extraInfo)
            } catch (e: Throwable) {
                val ex = ": " + Log.getStackTraceString(e)
                val info = if (ad.sourceId == 32)
                    ad.sourceName else AdNetworkNames.getName(ad.sourceId)
                Log.println(Log.ERROR, "CAS.AI", "${bridge.logTag} > $info: Create ad view failed$ex")

                bridge.onLoadFailed(MaxAdapterError.INTERNAL_ERROR)
                // The ad is destroyed only after MAX has received the load failure.
                ad.destroy()
            }
        }
    }

    override fun onAdShown(ad: MediationAd) {
        listener.onAdViewAdDisplayed()
    }

    override fun onAdClicked(ad: MediationAd) {
        listener.onAdViewAdClicked()
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener.onAdViewAdLoadFailed(error)
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        // The banner request is built on the calling thread; only view creation is posted to the
        // main thread.
        val size: MultiImageAdRequest = request.asBannerRequest()
        super.onAdLoaded(request, ad)
        MainExecutor.execute {
            createAdView(ad, this@BannerBridge, size)
        }
    }

    override fun onShowFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener.onAdViewAdDisplayFailed(error, extraInfo)
    }
}
