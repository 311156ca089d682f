/*
 * Loads a Vungle banner for the mediation layer and hands its view over once it has loaded.
 * startOnUi picks a size, builds the banner view with this object as its listener, and starts the
 * load with the bid response. Each load callback reports to the stored request and then clears it.
 * createView returns the view that startOnUi built, and destroy detaches the listener and finishes
 * the view on the main executor.
 */
package com.velvovik.adapters.vungle

import android.view.View
import android.view.ViewGroup
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.core.UiLoadWork
import com.velvovik.sdk.base.MainExecutor
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

class VungleBannerAdapter : MediationAd(), BannerAdListener,
    BannerMediationAd, UiLoadWork {

    private var adView: VungleBannerView? = null
    private var loadRequest: MultiImageAdRequest? = null

    override fun startOnUi(request: AdRequest2) {
        val loadRequest = request.asBannerRequest()
        this.loadRequest = loadRequest
        var layoutParams: ViewGroup.LayoutParams?
        var adSize: VungleAdSize

        val storedAdSize = loadRequest.adSize
        // The requested width and height are used only when the size is adaptive or inline and
        // Vungle reports the placement as inline; otherwise a fixed size is picked from the size
        // index, with default layout params.
        if ((storedAdSize.isAdaptive || storedAdSize.isInline)
            && VungleAds.isInline(request.unitId)
        ) {
            layoutParams = loadRequest.createLayoutParams()
            adSize = VungleAdSize.getAdSizeWithWidthAndHeight(
                storedAdSize.width,
                storedAdSize.height
            )
        } else {
            layoutParams = loadRequest.createDefaultLayoutParams()
            // Banner type 1 is a leaderboard, 2 is a medium rectangle
            adSize = when (loadRequest.sizeIndex) {
                1 -> VungleAdSize.BANNER_LEADERBOARD
                2 -> VungleAdSize.MREC
                else -> VungleAdSize.BANNER
            }
        }
        val adView = VungleBannerView(
            request.context,
            request.unitId,
            adSize
        )
        adView.setAdListener(this)
        adView.setLayoutParams(layoutParams)
        adView.load(request.bidResponse)
        this.adView = adView
    }

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        // Valid only after startOnUi and before destroy; at any other time the field is null and
        // the non-null assertion throws.
        return adView!!
    }

    override fun destroy() {
        super.destroy()
        // The field is cleared and the listener removed right away, so no later callback or
        // createView reaches this view; finishing it is posted to the main executor.
        adView?.let {
            adView = null
            it.setAdListener(null)
            MainExecutor.post {
                finishBannerAd(it)
            }
        }
    }

    private fun finishBannerAd(adView: VungleBannerView) {
        adView.finishAd()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // Clearing the request means only the first load result, success or failure, is reported.
        loadRequest?.onLoadFailed(VungleErrorMapper.toCasError(adError))
        loadRequest = null
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailed(this, VungleErrorMapper.toCasError(adError))
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        creativeId = baseAd.creativeId
        loadRequest?.onBannerAdLoaded(this)
        loadRequest = null
    }

    override fun onAdStart(baseAd: BaseAd) {
    }
}
