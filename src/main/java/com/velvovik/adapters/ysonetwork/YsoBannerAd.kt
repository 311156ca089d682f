/*
 * Adapts a YSO Network banner, whose ad view becomes available only once it is displayed. A
 * successful onLoad calls bannerShow with the request's current activity, and onDisplay then
 * stores the delivered view and reports the load. createView attaches that view with layout params
 * and reports the impression. loadRequest is held from construction until the first of an onLoad
 * failure, onDisplay or an incomplete onClose, and is then cleared so the request hears only one
 * result.
 */
package com.velvovik.adapters.ysonetwork

import android.view.View
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.cleversolutions.ads.AdStatus
import com.ysocorp.ysonetwork.YNManager
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError

class YsoBannerAd(request: MultiImageAdRequest)
    : MediationAd(), BannerMediationAd, BidResult,
    YNManager.ActionLoad, YNManager.ActionDisplay {

    private var loadRequest: MultiImageAdRequest? = request
    private var adView: View? = null

    init {
        unitId = request.unitId
    }

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        val view = adView!!
        view.layoutParams = request.createLayoutParams()
        listener.onAdImpression(this)
        return view
    }

    override fun onLoad(e: YNEnumActionError) {
        // A failed load clears the request; a successful one keeps it for onDisplay to report.
        val request = loadRequest ?: return
        if (e == YNEnumActionError.None) {
            val activity = request.currentActivity()
            // With no current activity nothing is shown, and loadRequest stays set until another
            // callback arrives.
            if (activity != null) {
                YsoNetwork.bannerShow(unitId, this, activity)
            }
        } else {
            loadRequest = null
            request.onLoadFailed(YsoErrorMapper.toCasError(e))
        }
    }

    override fun onDisplay(view: View?) {
        val request = loadRequest ?: return
        loadRequest = null
        adView = view
        request.onBannerAdLoaded(this)
    }

    override fun onClick() {
        listener?.onAdClicked(this)
    }

    override fun onClose(completed: Boolean, isRewarded: Boolean) {
        // An incomplete close fails the load if the request is still pending; otherwise it is
        // reported to the listener as a failed ad.
        if (!completed) {
            val loadRequest = loadRequest
            if (loadRequest != null) {
                loadRequest.onLoadFailed(AdStatus.NOT_READY)
                this.loadRequest = null
            } else {
                listener?.onAdFailed(this, AdStatus.NOT_READY)
            }
        }
    }
}
