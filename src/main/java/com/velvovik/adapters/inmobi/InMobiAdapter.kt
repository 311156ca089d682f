/*
 * Starts InMobi and loads its banners. Init reports success right after InMobiSdk.init returns. A
 * banner load returns a BannerLoad; its startOnUi builds an InMobiBanner for the unit, sizes it,
 * registers itself as listener and starts the load. The first load callback answers the held
 * request and then clears it.
 */
package com.velvovik.adapters.inmobi

import com.cleversolutions.ads.AdStatus
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.core.UiLoadWork

/**
 * Adapter of InMobi (network 10): banners, loaded into an InMobiBanner of the request's
 * placement and handed over as an InMobiBannerAdapter.
 */
class InMobiAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.inmobi.ads.rendering.InMobiAdActivity")

    override fun initAds(request: MediationInitRequest) {
        // A missing app id is passed as the empty string, and no SDK callback is awaited before
        // onSuccess.
        InMobiSdk.init(DebugConfig.contextService.getApplication(), request.appID.orEmpty())
        request.onSuccess()
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = BannerLoad()

    private class BannerLoad : BannerAdEventListener(), UiLoadWork {
        // Set in startOnUi and set back to null after the first success or failure, so any later
        // callback finds no request and does nothing.
        private var request: MultiImageAdRequest? = null

        override fun startOnUi(request: AdRequest2) {
            val bannerRequest = request.asBannerRequest()
            this.request = bannerRequest
            // The unit id must parse as a Long, or toLong throws NumberFormatException before any
            // banner exists.
            val banner = InMobiBanner(request.context, request.unitId.toLong())
            banner.layoutParams = bannerRequest.createLayoutParams()
            banner.setListener(this)
            banner.load()
        }

        override fun onAdLoadSucceeded(ad: InMobiBanner) {
            request?.onBannerAdLoaded(InMobiBannerAdapter(ad))
            request = null
        }

        override fun onAdLoadFailed(ad: InMobiBanner, status: InMobiAdRequestStatus) {
            // Only InMobi's NO_FILL code becomes the shared no-fill status. Any other code becomes
            // status 0 carrying InMobi's message.
            val noFill = status.statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL
            request?.onFailure(if (noFill) AdStatus.NO_FILL else AdStatus(0, status.message))
            request = null
        }
    }
}
