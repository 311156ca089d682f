/*
 * Loads a Unity Ads banner on the UI thread and exposes its view to the mediation layer. startOnUi
 * creates the BannerView with this object as its listener and starts the load. The first load
 * result is reported to the stored banner request, which is then cleared. createView dereferences
 * the view with !!, so it expects startOnUi to have run first.
 */
package com.velvovik.adapters.unity

import android.view.View
import com.velvovik.mediation.api.MediationListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.core.UiLoadWork
import com.cleversolutions.ads.AdStatus
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.util.UUID

internal class UnityBannerAd : MediationAd(), BannerMediationAd,
    UiLoadWork, BannerView.IListener {

    private var bannerView: BannerView? = null
    private var loadListener: MultiImageAdRequest? = null

    override fun startOnUi(request: AdRequest2) {
        // When requireActivity returns null, nothing is created or stored and the load never
        // starts.
        val activity = request.requireActivity() ?: return
        val source = request.asBannerRequest()
        loadListener = source
        // Size id 1 is a leaderboard, 2 a 300x250 rectangle, anything else a standard banner
        val size = when (source.sizeIndex) {
            1 -> UnityBannerSize.leaderboard
            2 -> UnityBannerSize(300, 250)
            else -> UnityBannerSize.standard
        }
        val bannerView = BannerView(activity, request.unitId, size)
        this.bannerView = bannerView
        bannerView.setListener(this)

        // A fresh random id becomes creativeId and is passed as the object id in the load options,
        // together with the bid markup when the request has one.
        creativeId = UUID.randomUUID().toString()
        val options = UnityAdsLoadOptions().apply {
            request.bidResponse?.let { setAdMarkup(it) }
            setObjectId(creativeId)
        }
        bannerView.load(options)
    }

    override fun createView(
        request: MultiImageAdRequest, listener: MediationListener
    ): View = bannerView!!

    override fun destroy() {
        super.destroy()
        bannerView?.let {
            // The field is cleared before the view is destroyed, so a second destroy call skips
            // this block.
            bannerView = null
            it.destroy()
        }
    }

    override fun onBannerLoaded(bannerAdView: BannerView) {
        loadListener?.onBannerAdLoaded(this)
        loadListener = null
    }

    override fun onBannerFailedToLoad(
        bannerView: BannerView, errorInfo: BannerErrorInfo?
    ) {
        loadListener?.onFailure(
            if (errorInfo?.errorCode == BannerErrorCode.NO_FILL) {
                AdStatus.NO_FILL
            } else {
                // Every error other than no fill, including a null errorInfo, is reported with
                // code 0 and the network's message, which may be null.
                AdStatus(0, errorInfo?.errorMessage)
            }
        )
        loadListener = null
    }

    override fun onBannerClick(bannerAdView: BannerView) {
        listener?.onAdClicked(this)
    }

    override fun onBannerShown(bannerAdView: BannerView) {
        listener?.onAdImpression(this)
    }

    override fun onBannerLeftApplication(bannerAdView: BannerView) {}

}
