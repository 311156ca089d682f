package com.velvovik.adapters.google

import com.velvovik.mediation.core.o
import com.velvovik.mediation.core.s
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal class GoogleNativeLoader(
    request: s
): GoogleAdListener(request), NativeAd.OnNativeAdLoadedListener {

    init {
        val options = NativeAdOptions.Builder()
        val videoOptions = VideoOptions.Builder()
        options.setAdChoicesPlacement(request.O())
        videoOptions.setStartMuted(request.d())
        if (request is o) {
            // Multiple images are requested only for an o request whose L() is 2.
            options.setRequestMultipleImages(request.L() == 2)
        }
        options.setVideoOptions(videoOptions.build())
        // Loading starts in the constructor, and this object receives both the native ad and the
        // ad events.
        AdLoader.Builder(request.getContext(), request.h())
            .withNativeAdOptions(options.build())
            .forNativeAd(this)
            .withAdListener(this)
            .build()
            .loadAd(request.buildAdRequest(this))
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // Null once bindAd or a failure has cleared the request, so a second loaded ad is dropped.
        val request = request?.F() ?: return
        val wrapper = GoogleNativeAd(nativeAd)
        // bindAd must run first: it creates this.wrapper, and otherwise bindWrapper would receive
        // null.
        bindAd(wrapper, nativeAd.responseInfo)
        wrapper.bindWrapper(this.wrapper)
        nativeAd.setOnPaidEventListener(this)
        request.M(wrapper)
    }
}
