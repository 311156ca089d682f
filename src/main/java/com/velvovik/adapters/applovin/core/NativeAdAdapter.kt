package com.velvovik.adapters.applovin.core

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.core.a
import com.velvovik.mediation.core.k
import com.velvovik.mediation.g
import com.velvovik.sdk.base.c
import java.lang.ref.WeakReference

class NativeAdAdapter(private val listener: MaxNativeAdAdapterListener) :
    AdapterBridge(com.velvovik.sdk.b.NATIVE) {

    /**
     * Held weakly, so this adapter does not keep that object alive.
     */
    private var callbackRef: WeakReference<com.velvovik.mediation.api.b>? = null

    fun setCallbackRef(ref: WeakReference<com.velvovik.mediation.api.b>?) {
        callbackRef = ref
    }

    override fun onAdLoadFailed(error: MaxAdapterError) {
        listener.onNativeAdLoadFailed(error)
    }

    /**
     * Display failures are not forwarded to the listener.
     */
    override fun onAdDisplayFailed(error: MaxAdapterError, bidInfo: Bundle?) {
    }

    override fun x(
        request: k, response: a
    ) {
        // Throws ClassCastException if response is not a g.
        val ad = response as g
        // The context is read before super.x runs.
        val context = request.getContext()
        super.x(request, response)
        // The native ad is built and reported from the block passed to c.a.f, not inline in x.
        c.a.f(10) {
            buildNativeAd(ad, context)
        }
    }

    private fun buildNativeAd(ad: g, context: Context) {
        val builder = MaxNativeAd.Builder()
            .setTitle(ad.L())
            .setBody(ad.H())
            .setAdvertiser(ad.G())
            .setCallToAction(ad.I())
            .setMediaContentAspectRatio(ad.P())
            .setStarRating(ad.W())
            .setMediaView(ad.C(context))
            .setOptionsView(ad.B(context))
        // M() is preferred and O() is used only when M() is null; with both null no icon is set.
        if (ad.M() != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(ad.M()))
        } else if (ad.O() != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(ad.O()))
        }
        // Same order for the main image: S() first, then T(); with both null no main image is set.
        if (ad.S() != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(ad.S()))
        } else if (ad.T() != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(ad.T()))
        }
        // Registers this adapter on the ad before the wrapper reaches the listener.
        ad.h0(this)

        val maxAd = NativeAdWrapper(ad, builder)
        listener.onNativeAdLoaded(maxAd, createBundle(ad))
    }

    /**
     * Goes only to the weakly held callback; if unset or collected, the failure is dropped.
     */
    override fun z(ad: a, error: com.cleversolutions.ads.b) {
        callbackRef?.get()?.z(ad, error)
    }

    override fun S(ad: a) {
        listener.onNativeAdClicked()
    }

    override fun s(ad: a) {
        listener.onNativeAdDisplayed(createBundle(ad))
    }
}
