/*
 * Shared helpers for the Pangle adapter. toBannerSize picks the SDK banner size for a request.
 * toAdError and failLoad turn SDK error codes into mediation statuses and fail the request.
 * applyUserData passes the request's user data to the SDK config.
 */
package com.velvovik.adapters.pangle

import com.velvovik.mediation.core.MediationRequest
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MultiImageAdRequest
import com.cleversolutions.ads.AdStatus

internal fun MultiImageAdRequest.toBannerSize(): PAGBannerSize {
    val adSize = this.adSize
    // Adaptive takes priority over inline. For fixed sizes, sizeIndex 1 gives 728x90, 2 gives
    // 300x250, and any other value gives 320x50.
    val result = when {
        adSize.isAdaptive -> PAGBannerSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            adSize.width
        )
        adSize.isInline -> PAGBannerSize.getInlineAdaptiveBannerAdSize(
            adSize.width,
            adSize.height
        )
        else -> when (sizeIndex) {
            1 -> PAGBannerSize.BANNER_W_728_H_90
            2 -> PAGBannerSize.BANNER_W_300_H_250
            else -> PAGBannerSize.BANNER_W_320_H_50
        }
    }

    return result
}

internal fun toAdError(code: Int, message: String?): AdStatus {
    // Codes 40000 to 40034 keep only the message with status 10. Unmapped codes keep both the
    // message and the code, so code 5 with message "x" gives "x Code: 5".
    return when (code) {
        -16, 20001 -> AdStatus.NO_FILL
        601, 602 -> AdStatus.NO_CONNECTION
        in 40000 until 40035 -> AdStatus(10, message)
        -11 -> AdStatus.EXPIRED
        -2 -> AdStatus.NO_CONNECTION
        10000 -> AdStatus.NOT_INITIALIZED
        else -> AdStatus(0, "$message Code: $code")
    }
}

internal fun MediationRequest.failLoad(code: Int, message: String?) {
    onFailure(toAdError(code, message))
}

internal fun MediationRequest.checkAd(ad: PangleAd) {
}

internal fun MediationRequest.applyUserData() {
    // Without the parameter, the SDK config is left as it was.
    val userData = getStringParameter("pag_config_user_data") ?: return
    PAGConfig.setUserData(userData)
}
