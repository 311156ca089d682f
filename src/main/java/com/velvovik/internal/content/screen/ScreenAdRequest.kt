/*
 * Carries a screen ad's format and id plus settings that mediation adapters apply through the
 * implemented request interfaces. A loaded full-screen ad is routed back into onAdLoaded, and
 * auto-show checks the per-request override before the AdsDebugConfig settings.
 */
package com.velvovik.internal.content.screen

import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.AutoShowRequest
import com.velvovik.mediation.core.AutoShowStatus
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.OptionsRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.android.AdsDebugConfig

internal class ScreenAdRequest(format: AdFormat, casId: String) : AdRequest2(format, casId), MediationInterstitialAdRequest, MediationRewardedAdRequest,
    MediationAppOpenAdRequest,
    AutoShowRequest, OptionsRequest, AutoShowStatus {

    @JvmField
    var screenAdListener: ScreenAdContentCallback? = null
    /**
     * Null means no override. After setAutoShow runs, its value takes priority over the global
     * setting.
     */
    @JvmField
    var autoShowOverride: Boolean? = null

    override fun notifyLoaded(ad: FullScreenAd) {
        onAdLoaded(null, ad as MediationAd)
    }

    override fun setAutoShow(enabled: Boolean) {
        autoShowOverride = enabled
    }

    override fun isAutoShowEnabled(): Boolean {
        return autoShowOverride ?: AdsDebugConfig.settings.isAutoShowEnabled()
    }

    /**
     * The options are accepted and ignored.
     */
    override fun setOptions(value: AdConfig) {
    }
}
