package com.applovin.mediation.adapters

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.adapters.applovin.core.AdapterBridge
import com.velvovik.adapters.applovin.core.AdapterHelper
import com.velvovik.adapters.applovin.core.AppOpenBridge
import com.velvovik.adapters.applovin.core.BannerBridge
import com.velvovik.adapters.applovin.core.InterstitialAdapter
import com.velvovik.adapters.applovin.core.NativeAdAdapter
import com.velvovik.adapters.applovin.core.RewardedBridge
import com.velvovik.mediation.core.MediationAd

/**
 * The adapter MAX loads for the CAS core network. It holds one load: the floor parsed from the
 * placement, the bridge to the MAX listener of the format, and the core ad applied to it.
 */
class CASBridgeMediationAdapter(val context: Context) {

    var floor: Double? = null

    var wrapper: AdapterBridge? = null

    var activeAd: MediationAd? = null

    /**
     * A failed load reaches MAX through the format's bridge.
     */
    fun onLoadError(error: MaxAdapterError) {
        wrapper?.onLoadFailed(error)
    }

    fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    ) {
        load(parameters, adFormat, BannerBridge(listener, AdapterHelper.toCasFormat(adFormat, parameters)))
    }

    fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        load(parameters, MaxAdFormat.INTERSTITIAL, InterstitialAdapter(listener))
    }

    fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        show(activity)
    }

    fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        load(parameters, MaxAdFormat.REWARDED, RewardedBridge(listener))
    }

    fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        show(activity)
    }

    fun loadAppOpenAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxAppOpenAdapterListener
    ) {
        load(parameters, MaxAdFormat.APP_OPEN, AppOpenBridge(listener))
    }

    fun showAppOpenAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxAppOpenAdapterListener
    ) {
        show(activity)
    }

    fun loadNativeAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxNativeAdAdapterListener
    ) {
        load(parameters, MaxAdFormat.NATIVE, NativeAdAdapter(listener))
    }

    /**
     * MAX is done with the ad: the core ad applied to this adapter is destroyed.
     */
    fun onDestroy() {
        activeAd?.destroy()
        activeAd = null
        wrapper = null
    }

    /**
     * The format's bridge takes MAX's listener, and the core bridge of the MAX ad unit loads for
     * it unless its checks fail the load.
     */
    private fun load(parameters: MaxAdapterResponseParameters, adFormat: MaxAdFormat, bridge: AdapterBridge) {
        wrapper = bridge
        val core = AdapterHelper.getOrCreateAdapter(parameters)
        core.validateLoad(this, parameters)?.let(::onLoadError)
            ?: core.load(this, parameters, AdapterHelper.toCasFormat(adFormat, parameters), adFormat)
    }

    /**
     * The bridge shows the core ad applied to this adapter; without one the show fails.
     */
    private fun show(activity: Activity) {
        val ad = activeAd
        if (ad == null) wrapper?.onShowFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
        else wrapper?.showAd(activity, ad)
    }
}
