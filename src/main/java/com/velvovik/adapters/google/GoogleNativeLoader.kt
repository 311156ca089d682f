/*
 * Starts a Google native ad load as soon as it is constructed and reports the result through
 * GoogleAdListener. The options carry the request's AdChoices placement and mute setting, and for
 * a MultiImageAdRequest also the multiple-image flag. This object is registered both as the
 * native-ad listener and as the ad listener. On load it wraps the NativeAd, binds it, which clears
 * the base request, passes the bridge into the wrapper and hands the wrapper to the request.
 */
package com.velvovik.adapters.google

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal class GoogleNativeLoader(
    request: MediationNativeAdRequest
): GoogleAdListener(request as AdRequest2), NativeAd.OnNativeAdLoadedListener {

    init {
        val options = NativeAdOptions.Builder()
        val videoOptions = VideoOptions.Builder()
        options.setAdChoicesPlacement(request.adChoicesPlacement)
        videoOptions.setStartMuted(request.muted)
        if (request is MultiImageAdRequest) {
            // Multiple images are requested only for a MultiImageAdRequest whose sizeType is 2.
            options.setRequestMultipleImages(request.sizeIndex == 2)
        }
        options.setVideoOptions(videoOptions.build())
        // The load is issued here, from init, once the base class has stored the request.
        AdLoader.Builder(request.context, request.unitId)
            .withNativeAdOptions(options.build())
            .forNativeAd(this)
            .withAdListener(this)
            .build()
            .loadAd(buildAdRequest(request as AdRequest2, this))
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // request is null after a bind or a failure, so only the first loaded ad is reported.
        val request = request?.asNativeRequest() ?: return
        val wrapper = GoogleNativeAd(nativeAd)
        bindAd(wrapper, nativeAd.responseInfo)
        // Must follow bindAd, which creates this.wrapper; in the other order the native ad would
        // get null.
        wrapper.bindWrapper(this.wrapper)
        // Paid events go to GoogleAdListener.onPaidEvent, which updates the bound ad's revenue.
        nativeAd.setOnPaidEventListener(this)
        request.onAdLoaded(wrapper)
    }
}
