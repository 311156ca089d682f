/*
 * Shared helpers for the Google adapters: they turn Google load errors into AdStatus values, build
 * the Google AdRequest from a mediation request, and report impressions and revenue to a
 * MediationAd's listener. Loaders call buildAdRequest before each load and toAdError on failure,
 * while wrappers and full-screen listeners call trackImpression and updateRevenue during display.
 * updateRevenue ends by reporting an impression. So trackImpression either updates revenue at once
 * or, when there is no tracker and the precision is not 1, schedules a delayed impression through
 * a weak reference.
 */
package com.velvovik.adapters.google

import android.os.Bundle
import android.util.Log
import com.velvovik.adapters.google.core.BridgeErrors
import com.velvovik.adapters.google.core.GoogleAdSource
import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsConfig
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import java.lang.ref.WeakReference

/**
 * Errors whose cause has the "com.velvovik" domain are mapped by the cause's code first. For
 * example, a cause code of 3 becomes NO_FILL, while any other cause code keeps the outer code and
 * message.
 */
internal fun LoadAdError.toAdError(): AdStatus {
    val cause = cause
    if (cause?.domain == "com.velvovik") {
        return when (cause.code) {
            3 ->
                AdStatus.NO_FILL
            9 ->
                AdStatus.NO_CONNECTION
            else -> AdStatus(code, message)
        }
    }
    // Other errors map by the top-level code: 1, 8, 10 and 11 collapse to status 10 with the
    // message kept, 2 becomes NO_CONNECTION, 3 and 9 become NO_FILL, and any other code becomes
    // status 0.
    return when (code) {
        1,
        8,
        10,
        11 -> AdStatus(10, message)
        9 -> AdStatus.NO_FILL
        2 -> AdStatus.NO_CONNECTION
        3 -> AdStatus.NO_FILL
        else -> AdStatus(0, message)
    }
}

internal fun buildAdRequest(request: AdRequest2, adLoaderListener: GoogleAdSource?): AdRequest {
    val builder = AdRequest.Builder()
    val networkExtras = Bundle(6)

    val bidData = request.bidResponse
    // Bid-related extras are added only for query-info generation, which passes no source, or when
    // a bid response exists. A load that has a source but no bid skips them.
    if (adLoaderListener == null || bidData != null) {
        request.getStringParameter("query_info_type")?.also {
            networkExtras.putString("query_info_type", it)
        }
        // Banner size extras are sent only for ad-view formats on a MultiImageAdRequest. Adaptive
        // wins over inline if both are set.
        if (request.format.isAdView() && request is MultiImageAdRequest) {
            when {
                request.adSize.isAdaptive -> {
                    networkExtras.putInt("adaptive_banner_w", request.adSize.width)
                    networkExtras.putInt("adaptive_banner_h", request.adSize.height)
                }
                request.adSize.isInline -> {
                    networkExtras.putInt("inlined_adaptive_banner_w", request.adSize.width)
                    networkExtras.putInt("inlined_adaptive_banner_h", request.adSize.height)
                }
            }
        }
        // A null or empty bid string leaves the builder without an ad string.
        if (!bidData.isNullOrEmpty()) builder.setAdString(bidData)
    }
    request.getStringParameter("gad_request_agent")?.also {
        builder.setRequestAgent(it)
    }
    request.getStringParameter("placement_req_id")?.also {
        networkExtras.putString("placement_req_id", it)
    }

    // Build network extras
    if (request.privacy.getConsent(0) == false) {
        // The flag is set only when consent is explicitly false, and null consent adds nothing. In
        // the same way, rdp below needs an explicit true.
        networkExtras.putString("npa", "1")
    }
    if (request.privacy.dataSaleOptOut == true) {
        networkExtras.putInt("rdp", 1)
    }
    AdsConfig.targeting.keywords?.forEach { keyword ->
        builder.addKeyword(keyword)
    }
    // Content URLs that are empty or 512 characters or longer are dropped.
    AdsConfig.targeting.contentUrl?.let { value ->
        if (value.isNotEmpty() && value.length < 512) builder.setContentUrl(value)
    }
    // The extras bundle is attached only when something was put in it.
    if (networkExtras.size() > 0) {
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
    }

    // Core sources get a bridge listener, other sources use a fixed HTTP timeout.
    if (request.requestId.contains("Core") && adLoaderListener != null) {
        adLoaderListener.adapterListener = BridgeErrors.createBannerBridge(request, builder)
    } else {
        // Query-info generation passes a null source, so it always takes this timeout branch.
        builder.setHttpTimeoutMillis(15000)
    }
    return builder.build()
}

/**
 * A tracker or a revenue precision of 1 lets updateRevenue report the impression at once.
 * Otherwise an impression is posted after BridgeErrors.impressionDelay, and nothing is scheduled
 * when there is no listener.
 */
internal fun MediationAd.trackImpression(tracker: AdBridge?) {
    if (MediationManager.isDebug()) {
        listener?.let {
            if (AdsConfig.settings.debugMode) Log.println(Log.VERBOSE, "MediationLog", "${it.logTag}: (D) Raw Impression")
        }
    }
    if (revenuePrecision == 1 || tracker != null) {
        updateRevenue(tracker = tracker)
    } else {
        listener?.let {
            // The weak reference keeps the pending task from holding the ad. If the ad is
            // collected before the delay ends, no impression is sent.
            val adWR = WeakReference(this)
            MainExecutor.postDelayed(BridgeErrors.impressionDelay.toInt()) {
                trackDelayedImpression(adWR)
            }
        }
    }
}

/**
 * Runs after the delay and reads the listener again, so an ad whose listener was cleared in the
 * meantime reports nothing.
 */
private fun trackDelayedImpression(wrAd: WeakReference<MediationAd>) {
    val ad = wrAd.get() ?: return
    ad.listener?.let {
        if (MediationManager.isDebug() && AdsConfig.settings.debugMode) {
            Log.println(Log.VERBOSE, "MediationLog", "${it.logTag}: (D) Auto impression after delay")
        }
        it.onAdImpression(ad)
    }
}

/**
 * Fills revenue fields from the tracker when one is given, otherwise from the Google AdValue, and
 * in every branch finishes by reporting an impression to the listener.
 */
internal fun MediationAd.updateRevenue(value: AdValue? = null, tracker: AdBridge? = null) {
    if (tracker != null) {
        val trackData = tracker.getAd()
        revenuePrecision = trackData.revenuePrecision
        cpm = trackData.cpm
        creativeId = trackData.creativeId
    } else if (value != null) {
        // Only estimated and precise values are accepted
        var precisionType = 0
        // Google precision 1 is stored as 3 and 3 as 1. Any other precision stays 0, and such a
        // value is rejected below, together with any currency other than USD.
        when (value.precisionType) {
            1 -> precisionType = 3
            3 -> precisionType = 1
        }
        if (value.currencyCode == "USD" && precisionType != 0) {
            revenuePrecision = precisionType
            // valueMicros is per impression, so dividing by 1000 gives revenue per thousand: 2500
            // micros gives a cpm of 2.5.
            cpm = value.valueMicros / 1000.0
            if (MediationManager.isDebug()) {
                listener?.let {
                    if (AdsConfig.settings.debugMode) {
                        Log.println(Log.VERBOSE, "MediationLog", "${it.logTag}: (D) Refresh revenue ${value.valueMicros}")
                    }
                }
            }
        } else {
            listener?.let {
                Log.println(Log.WARN, "MediationLog", "${it.logTag}: Invalid Ad value ${value.currencyCode} precision code $precisionType")
            }
        }
    } else {
        listener?.let {
            Log.println(Log.WARN, "MediationLog", "${it.logTag}: Invalid internal logic: Ad value cannot be null")
        }
    }
    // Reached after all three branches, so a rejected or missing value still counts as an
    // impression.
    listener?.onAdImpression(this)
}
