/*
 * Holds the size and format of a banner or native ad request and keeps them consistent. Setting
 * adSize recomputes sizeIndex and, for non-native requests, the format. bindAd copies the size
 * from another request. canLoad accepts another request only when its size matches. The size is
 * also used to build layout parameters for the rendered view.
 */
package com.velvovik.internal.content.banner

import android.view.ViewGroup
import com.velvovik.internal.LayoutUtils
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.android.AdsDebugConfig

internal open class BannerAdRequest2(format: AdFormat, casId: String)
    : AdRequest2(format, casId), MediationBannerAdRequest, MediationNativeAdRequest {

    /**
     * Medium rectangle and native requests start at index 2 with a medium rectangle size; all
     * others start at 0 with a standard banner.
     */
    final override var sizeIndex = if (format == AdFormat.MEDIUM_RECTANGLE || format == AdFormat.NATIVE) 2 else 0
        private set

    private var currentSize = if (sizeIndex == 2) AdConfig.MEDIUM_RECTANGLE else AdConfig.BANNER

    final override var adChoicesPlacement = 1

    /**
     * The initial mute value comes from the debug settings.
     */
    final override var muted = AdsDebugConfig.settings.isMuteVideo()

    override var adSize: AdConfig
        get() = currentSize
        set(value) {
            // Assigning the current size again changes neither sizeIndex nor format.
            if (currentSize != value) {
                currentSize = value
                // The index comes from the fixed form of the size: banner 0, leaderboard 1, medium
                // rectangle 2, anything else 3.
                sizeIndex = when (value.toFixed()) {
                    AdConfig.BANNER -> 0
                    AdConfig.LEADERBOARD -> 1
                    AdConfig.MEDIUM_RECTANGLE -> 2
                    else -> 3
                }
                // Native requests keep their format. Example: setting LEADERBOARD on a banner
                // request gives sizeIndex 1, which stays BANNER because the size is not inline.
                if (format != AdFormat.NATIVE) {
                    format = if (value.isInline)
                        AdFormat.INLINE_BANNER
                    else if (sizeIndex == 2)
                        AdFormat.MEDIUM_RECTANGLE
                    else AdFormat.BANNER
                }
            }
        }

    /** Kind of the requested view: 0 fixed banner, 1 adaptive, 2 inline, 3 native. */
    final override val adType: Int
        get() = when {
            format == AdFormat.NATIVE -> 3
            currentSize.isInline -> 2
            currentSize.isAdaptive -> 1
            else -> 0
        }

    final override fun bindAd(request: AdRequest2) {
        super.bindAd(request)
        if (request is MultiImageAdRequest) {
            // Copies the size as is, without recalculating the format
            currentSize = request.adSize
            sizeIndex = request.sizeIndex
        }
    }

    final override fun canLoad(request: AdRequest2): Boolean {
        // A request can be reused only if it is a MultiImageAdRequest asking for an equal size.
        return request is MultiImageAdRequest && request.adSize == adSize
    }

    final override fun onBannerAdLoaded(ad: BannerMediationAd) {
        onAdLoaded(null, ad as MediationAd)
    }

    final override fun createLayoutParams(): ViewGroup.LayoutParams {
        // Uses sizeIndex as well as the size, while the default params below use only the size.
        return LayoutUtils.createLayoutParams(adSize, context, sizeIndex)
    }

    final override fun createDefaultLayoutParams(): ViewGroup.LayoutParams {
        return LayoutUtils.createFullLayoutParams(adSize, context)
    }
}
