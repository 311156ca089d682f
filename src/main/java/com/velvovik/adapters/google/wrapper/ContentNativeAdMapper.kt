/*
 * Copies a mediated native ad's assets into a Google NativeAdMapper when the mapper is
 * constructed. Null fields are skipped and keep the mapper's defaults.
 */
package com.velvovik.adapters.google.wrapper

import android.content.Context
import android.view.View
import com.velvovik.mediation.MediationNativeAd
import com.google.android.gms.ads.mediation.NativeAdMapper

class ContentNativeAdMapper(
    context: Context,
    wrapper: AdBridge
) : NativeAdMapper() {

    init {
        // The bridge's ad must be a MediationNativeAd, or this cast throws.
        val nativeAd = wrapper.getAd() as MediationNativeAd
        nativeAd.getHeadline()?.let { setHeadline(it) }
        nativeAd.getAdvertiser()?.let { setAdvertiser(it) }
        nativeAd.getBody()?.let { setBody(it) }
        nativeAd.getCallToAction()?.let { setCallToAction(it) }
        nativeAd.getPrice()?.let { setPrice(it) }
        nativeAd.getStarRating()?.let { setStarRating(it.toDouble()) }
        nativeAd.getStore()?.let { setStore(it) }

        // An icon is set when either a drawable or a URI exists, at scale 1.0.
        if (nativeAd.getIconDrawable() != null || nativeAd.getIconUri() != null) {
            setIcon(NativeImage(nativeAd.getIconDrawable(), nativeAd.getIconUri(), 1.0))
        }

        // Clicks and impressions are tracked by the mediated ad rather than recorded by Google's
        // SDK.
        overrideClickHandling = true
        overrideImpressionRecording = true
        mediaContentAspectRatio = nativeAd.getMediaAspectRatio()
        setHasVideoContent(nativeAd.hasVideoContent())
        nativeAd.createMediaView(context)?.let { setMediaView(it) }
    }
}
