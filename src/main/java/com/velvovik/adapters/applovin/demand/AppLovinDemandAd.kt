/*
 * Loads an AppLovin full-screen ad on the UI thread and shows it as an interstitial, turning
 * AppLovin load, display and click callbacks into calls on the mediation request and listener.
 * startOnUi stores the request and starts a token or zone load with this object as the load
 * listener. adReceived or failedToReceiveAd then reports the result once and drops the request.
 * show needs an earlier successful load, since it renders the ad stored by adReceived.
 */
package com.velvovik.adapters.applovin.demand

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.api.MediationListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.UiLoadWork
import com.cleversolutions.ads.AdStatus

open class AppLovinDemandAd : MediationAd(),
    UiLoadWork,
    AppLovinAdLoadListener,
    AppLovinAdDisplayListener,
    AppLovinAdClickListener,
    FullScreenAd {
    /**
     * Held from load until the first load callback, which clears it so a result is reported once.
     */
    var request: AdRequest2? = null
    var ad: AppLovinAd? = null

    override fun startOnUi(request: AdRequest2) {
        this.request = request

        val sdkApi = AppLovinSdk.getInstance(request.context).adService
        val bidData = request.bidResponse
        // A bid token selects the token load; otherwise the zone from unitId is used.
        if (bidData != null) {
            sdkApi.loadNextAdForAdToken(bidData, this)
        } else {
            sdkApi.loadNextAdForZoneId(unitId, this)
        }
    }

    override fun show(listener: MediationListener) {
        val newAd = ad
        if (newAd == null) {
            listener.onShowFailed(this, AdStatus.NOT_READY)
            return
        }
        // When no activity is returned, show ends without reporting anything further.
        val activity = listener.requireActivityFor(this) ?: return
        // A new interstitial is created on every show, with this object receiving its click and
        // display events.
        val interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity)
        interstitialAd.setAdClickListener(this)
        interstitialAd.setAdDisplayListener(this)
        interstitialAd.showAndRender(newAd)
    }

    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        // If the request is not a screen request, asScreenRequest gives null and the load result
        // is not reported, though the ad is still stored.
        request?.asScreenRequest()?.onAdLoaded(this)
        request = null
    }

    final override fun failedToReceiveAd(errorCode: Int) {
        val l: AdRequest2 = request ?: return
        request = null
        // For example, errorCode 204 maps to NO_FILL, -7 maps to status code 10 with "Invalid Zone
        // Id", and an unlisted code such as 5 becomes "Unspecified error code 5".
        val error = when (errorCode) {
            -200, -201, -202 -> AdStatus(0, "Device memory may be out of space")
            204 -> AdStatus.NO_FILL
            -1009 -> AdStatus.NO_CONNECTION
            -1001 -> AdStatus.TIMEOUT
            -800 -> AdStatus(0, "Invalid response or wrong OS")
            -7 -> AdStatus(10, "Invalid Zone Id")
            -22 -> AdStatus.INTERNAL
            else -> AdStatus(
                0, "Unspecified error code $errorCode"
            )
        }
        l.onFailure(error)
    }

    final override fun adDisplayed(ad: AppLovinAd?) {
        listener?.onAdShown(this)
    }

    override fun adHidden(ad: AppLovinAd?) {
        listener?.onAdDismissed(this)
    }

    final override fun adClicked(ad: AppLovinAd?) {
        listener?.onAdClicked(this)
    }

    override fun destroy() {
        super.destroy()
        request = null
        ad = null
    }
}
