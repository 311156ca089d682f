package com.velvovik.adapters.applovin.demand

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.core.h
import com.velvovik.mediation.core.i
import com.velvovik.mediation.core.k
import com.velvovik.mediation.core.w

open class AppLovinDemandAd : com.velvovik.mediation.core.b(),
    h,
    AppLovinAdLoadListener,
    AppLovinAdDisplayListener,
    AppLovinAdClickListener,
    w {
    /**
     * Held from r until the first load callback, which clears it so a result is reported once.
     */
    var request: k? = null
    var ad: AppLovinAd? = null

    override fun r(request: k) {
        this.request = request

        val sdkApi = AppLovinSdk.getInstance(request.getContext()).adService
        val bidData = request.getBidResponse()
        // A bid token selects the token load; otherwise the zone from h() is used.
        if (bidData != null) {
            sdkApi.loadNextAdForAdToken(bidData, this)
        } else {
            sdkApi.loadNextAdForZoneId(h(), this)
        }
    }

    override fun g0(listener: com.velvovik.mediation.api.b) {
        val newAd = ad
        if (newAd == null) {
            listener.z(this, com.cleversolutions.ads.b.h)
            return
        }
        // A new interstitial is created for every show, with click and display events routed back
        // here.
        val interstitialAd = AppLovinInterstitialAd.create()
        interstitialAd.setAdClickListener(this)
        interstitialAd.setAdDisplayListener(this)
        interstitialAd.showAndRender(newAd)
    }

    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        request?.u()?.W(this)
        request = null
    }

    final override fun failedToReceiveAd(errorCode: Int) {
        // No pending request means the result was already reported or the ad was destroyed.
        val l: i = request ?: return
        request = null
        // Unmapped codes keep their number in the message, e.g. 500 gives "Unspecified error code
        // 500".
        val error = when (errorCode) {
            -200, -201, -202 -> com.cleversolutions.ads.b(0, "Device memory may be out of space")
            204 -> com.cleversolutions.ads.b.c_4
            -1009 -> com.cleversolutions.ads.b.e
            -1001 -> com.cleversolutions.ads.b.d
            -800 -> com.cleversolutions.ads.b(0, "Invalid response or wrong OS")
            -7 -> com.cleversolutions.ads.b(10, "Invalid Zone Id")
            -22 -> com.cleversolutions.ads.b.g
            else -> com.cleversolutions.ads.b(
                0, "Unspecified error code $errorCode"
            )
        }
        l.U(error)
    }

    final override fun adDisplayed(ad: AppLovinAd?) {
        listener?.s(this)
    }

    override fun adHidden(ad: AppLovinAd?) {
        listener?.C(this)
    }

    final override fun adClicked(ad: AppLovinAd?) {
        listener?.S(this)
    }

    override fun destroy() {
        super.destroy()
        // After destroy, late load callbacks report nothing.
        request = null
        ad = null
    }
}
