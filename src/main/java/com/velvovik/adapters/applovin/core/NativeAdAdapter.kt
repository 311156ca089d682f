package com.velvovik.adapters.applovin.core

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus
import java.lang.ref.WeakReference

class NativeAdAdapter(private val listener: MaxNativeAdAdapterListener) :
    AdapterBridge(AdFormat.NATIVE) {

    /**
     * Held weakly, so this adapter does not keep that object alive.
     */
    private var callbackRef: WeakReference<MediationListener>? = null

    fun setCallbackRef(ref: WeakReference<MediationListener>?) {
        callbackRef = ref
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener.onNativeAdLoadFailed(error)
    }

    /**
     * Display failures are not forwarded to the listener.
     */
    override fun onShowFailed(error: MaxAdapterError, extraInfo: Bundle?) {
    }

    override fun onAdLoaded(
        request: AdRequest2, ad: MediationAd
    ) {
        // Throws ClassCastException if the ad is not a MediationNativeAd.
        val nativeAd = ad as MediationNativeAd
        // The context is read before super.onAdLoaded runs.
        val context = request.context
        super.onAdLoaded(request, ad)
        // The native ad is built and reported from the block posted to the main executor, not
        // inline in onAdLoaded.
        MainExecutor.postDelayed(10) {
            buildNativeAd(nativeAd, context)
        }
    }

    private fun buildNativeAd(ad: MediationNativeAd, context: Context) {
        val builder = MaxNativeAd.Builder()
            .setTitle(ad.getHeadline())
            .setBody(ad.getBody())
            .setAdvertiser(ad.getAdvertiser())
            .setCallToAction(ad.getCallToAction())
            .setMediaContentAspectRatio(ad.getMediaAspectRatio())
            .setStarRating(ad.getStarRating())
            .setMediaView(ad.createMediaView(context))
            .setOptionsView(ad.createAdChoicesView(context))
        // The icon drawable is preferred and the icon uri is used only when it is null; with both
        // null no icon is set.
        val iconDrawable = ad.getIconDrawable()
        val iconUri = ad.getIconUri()
        if (iconDrawable != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(iconDrawable))
        } else if (iconUri != null) {
            builder.setIcon(MaxNativeAd.MaxNativeAdImage(iconUri))
        }
        // Same order for the main image: drawable first, then uri; with both null no main image
        // is set.
        val mediaDrawable = ad.getMediaImageDrawable()
        val mediaUri = ad.getMediaImageUri()
        if (mediaDrawable != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(mediaDrawable))
        } else if (mediaUri != null) {
            builder.setMainImage(MaxNativeAd.MaxNativeAdImage(mediaUri))
        }
        // Registers this adapter on the ad before the wrapper reaches the listener.
        ad.listener = this

        val maxAd = NativeAdWrapper(ad, builder)
        listener.onNativeAdLoaded(maxAd, createBundle(ad))
    }

    /**
     * Goes only to the weakly held callback; if unset or collected, the failure is dropped.
     */
    override fun onShowFailed(ad: MediationAd, error: AdStatus) {
        callbackRef?.get()?.onShowFailed(ad, error)
    }

    override fun onAdClicked(ad: MediationAd) {
        listener.onNativeAdClicked()
    }

    override fun onAdShown(ad: MediationAd) {
        listener.onNativeAdDisplayed(createBundle(ad))
    }
}
