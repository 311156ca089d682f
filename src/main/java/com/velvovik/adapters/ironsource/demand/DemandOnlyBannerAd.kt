/*
 * Loads and displays an ironSource demand-only banner for one unit ID. The banner layout is
 * created with the mapped size and with this object as its listener, and loading then starts in
 * the constructor. The SDK callbacks carry an instance ID, and only those matching this unit ID
 * are acted on. The first load result goes to the request, which is then cleared; clicks and
 * impressions go to the inherited listener.
 */
package com.velvovik.adapters.ironsource.demand

import android.app.Activity
import android.view.View
import com.velvovik.adapters.ironsource.IronSourceMapper
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.cleversolutions.ads.AdStatus
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

class DemandOnlyBannerAd(
        request: MultiImageAdRequest,
        activity: Activity
) : MediationAd(), BannerMediationAd, ISDemandOnlyBannerListener {

    /**
     * Nullable so each load outcome reaches the request at most once.
     */
    private var request: MultiImageAdRequest? = request
    /**
     * Declared before the init block, so it is built first and already exists when the load call
     * below uses it.
     */
    private val bannerLayout: ISDemandOnlyBannerLayout = run {
        // sizeIndex 1 maps to LARGE and 2 to RECTANGLE; any other value maps to BANNER.
        val isSize = when (request.sizeIndex) {
            1 -> ISBannerSize.LARGE
            2 -> ISBannerSize.RECTANGLE
            else -> ISBannerSize.BANNER
        }
        IronSource.createBannerForDemandOnly(activity, isSize).also {
            // The layout parameters come from the request, and the same layout is later returned
            // by createView.
            it.layoutParams = request.createLayoutParams()
            it.setBannerDemandOnlyListener(this)
        }
    }

    init {
        unitId = request.unitId
        sourceId = 14
        IronSource.loadISDemandOnlyBanner(activity, bannerLayout, request.unitId)
    }

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        return bannerLayout
    }

    override fun onBannerAdLeftApplication(instanceId: String?) {}

    override fun onBannerAdLoaded(instanceId: String?) {
        // Callbacks that name another instance ID are ignored here and in the other callbacks.
        if (instanceId == unitId) {
            request?.onBannerAdLoaded(this)
            request = null
        }
    }

    override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        if (instanceId == unitId) {
            // A null error is reported as UNKNOWN_ERROR.
            request?.onFailure(error?.let(IronSourceMapper::fromIronSourceError) ?: AdStatus.UNKNOWN_ERROR)
            request = null
        }
    }

    override fun onBannerAdClicked(instanceId: String?) {
        if (instanceId == unitId) {
            listener?.onAdClicked(this)
        }
    }

    override fun onBannerAdShown(instanceId: String?) {
        if (instanceId == unitId) {
            listener?.onAdImpression(this)
        }
    }

    override fun destroy() {
        super.destroy()
        // The SDK banner is destroyed only while the layout is not already destroyed and still
        // holds a banner view.
        if (!bannerLayout.isDestroyed && bannerLayout.bannerView != null) {
            IronSource.destroyISDemandOnlyBanner(unitId)
        }
    }
}
