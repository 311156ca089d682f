/*
 * Wraps a MediationNativeAd as a MaxNativeAd built from a prepared builder, keeping the source ad
 * reachable through casNative.
 */
package com.velvovik.adapters.applovin.core

import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAd

class NativeAdWrapper(val casNative: MediationNativeAd, builder: MaxNativeAd.Builder) : MaxNativeAd(builder) {

    override fun prepareForInteraction(
        list: List<View?>?, group: ViewGroup?
    ): Boolean {
        // Reports preparation as successful without registering the given views.
        return true
    }

    override fun isContainerClickable(): Boolean {
        return false
    }
    
    override fun shouldPrepareViewForInteractionOnMainThread(): Boolean = true
}
