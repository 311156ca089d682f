/*
 * Starts the Mintegral SDK and hands interstitial and rewarded loads to their own adapter classes,
 * each built from the request. Init builds the SDK configuration map from the app id and the
 * "AppKey" string parameter, passes it with the application to init, and reports success as soon
 * as init returns.
 */
package com.velvovik.adapters.mintegral

import com.mbridge.msdk.out.MBridgeSDKFactory
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest

/**
 * Adapter of Mintegral (network 23): interstitial and rewarded ads.
 */
class MintegralAdapter : MediationAdapter() {
    override fun getAdapterVersion(): String = "1.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    /** The SDK's activity for full-screen ads. */
    override fun getActivityClass(): Class<*> = Class.forName("com.mbridge.msdk.reward.player.MBRewardVideoActivity")

    override fun initAds(request: MediationInitRequest) {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // A missing app id or AppKey is passed as the empty string rather than stopping init.
        sdk.init(sdk.getMBConfigurationMap(request.appID.orEmpty(), request.getStringParameter("AppKey").orEmpty()), DebugConfig.contextService.getApplication())
        request.onSuccess()
    }

    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = MintegralInterstitialAdapter(request)

    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = MintegralRewardedAdapter(request)
}
