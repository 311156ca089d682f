package com.velvovik.mediation.core

import android.view.ViewGroup
import com.cleversolutions.ads.AdConfig

/**
 * Request of an ad shown in a view of a given size.
 */
interface MultiImageAdRequest : MediationRequest {
    var adSize: AdConfig
    val sizeIndex: Int
    val adType: Int
    fun onBannerAdLoaded(ad: BannerMediationAd)
    fun createLayoutParams(): ViewGroup.LayoutParams
    fun createDefaultLayoutParams(): ViewGroup.LayoutParams
}
