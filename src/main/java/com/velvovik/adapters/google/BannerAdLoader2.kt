/*
 * Creates and loads a Google AdView for a banner request on the UI thread, with this loader
 * registered as the view's ad listener and paid-event listener. The view is held in adView only
 * until the first load succeeds. onAdLoaded then wraps it, binds the response info, passes it to
 * the request and clears the field, so further load callbacks are ignored.
 */
package com.velvovik.adapters.google

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.core.UiLoadWork
import com.cleversolutions.ads.AdStatus
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

internal class BannerAdLoader2(request: MultiImageAdRequest) : GoogleAdListener(request as AdRequest2),
    UiLoadWork {

    private var adView: AdView? = null

    override fun startOnUi(request: AdRequest2) {
        val bannerRequest = request.asBannerRequest()
        val context = bannerRequest.context
        val view = AdView(context)
        view.visibility = View.VISIBLE
        // Reading the visibility back right after setting VISIBLE catches a view that did not take
        // the change. In that case the request fails with status 2 and no load starts.
        if (view.visibility != View.VISIBLE) {
            bannerRequest.onFailure(AdStatus(2, "Ad blocked by OS"))
            return
        }
        val format = bannerRequest.adSize
        val adSize = when {
            format.isAdaptive ->
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, format.width)
            format.isInline ->
                AdSize.getInlineAdaptiveBannerAdSize(format.width, format.height)
            else -> when (bannerRequest.sizeIndex) {
                1 -> AdSize.LEADERBOARD
                2 -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            }
        }
        view.setBackgroundColor(Color.TRANSPARENT)
        view.setAdSize(adSize)
        view.adUnitId = bannerRequest.unitId
        view.adListener = this
        view.onPaidEventListener = this
        view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        adView = view
        view.loadAd(buildAdRequest(bannerRequest as AdRequest2, this))
    }

    override fun onAdLoaded() {
        val view = adView ?: return
        val request = request as? MultiImageAdRequest ?: return
        val adWrapper = BannerAdWrapper(view)
        bindAd(adWrapper, view.responseInfo)
        request.onBannerAdLoaded(adWrapper)
        adView = null
    }
}
