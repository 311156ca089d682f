/*
 * Shared helpers for a MAX mediation adapter that sends its loads through the velvovik mediation
 * core. One CoreAdapterBridge is kept per MAX ad unit in a concurrent map. getOrCreateAdapter
 * hands that bridge out, takeLoadedAd removes it and asks it for its ad, and keepLoadedAd puts it
 * back so a held ad can serve a later request. The object also maps MAX formats and local extras
 * onto the core request, copies price and source data from a MAX ad into a MediationAd, and
 * reports load failures with MAX's waterfall attached.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log
import com.applovin.impl.mediation.MaxRewardImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.applyWaterfall
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdStatus
import java.util.concurrent.ConcurrentHashMap

object AdapterHelper {

    /**
     * Keyed by MAX ad unit id. An entry lives from getOrCreateAdapter or keepLoadedAd until
     * takeLoadedAd removes it, so concurrent loads for one unit share one bridge.
     */
    private val adapters = ConcurrentHashMap<String, CoreAdapterBridge>()
    /**
     * When true, CoreAdapterBridge applies default settings each time it hands an ad to the
     * wrapper.
     */
    var enabled: Boolean = false
    var sdk: AppLovinSdk? = null

    fun getNetworkName(params: MaxAdapterResponseParameters): String {
        // Returns "empty" when the key is missing. CoreAdapterBridge compares this name with its
        // own to decide whether a load belongs to it.
        return params.getServerParameters().getString("network_name", "empty")
    }

    fun toCasFormat(adFormat: MaxAdFormat, parameters: MaxAdapterParameters): AdFormat {
        // The is_native server flag overrides MAX's format, so a BANNER unit flagged native
        // becomes AdFormat.NATIVE. Formats not listed below throw rather than fall back to a
        // default.
        return if (adFormat == MaxAdFormat.NATIVE || parameters.getServerParameters()
                .getBoolean("is_native")
        ) AdFormat.NATIVE
        else when (adFormat) {
            MaxAdFormat.MREC -> AdFormat.MEDIUM_RECTANGLE
            MaxAdFormat.BANNER, MaxAdFormat.LEADER -> AdFormat.BANNER
            MaxAdFormat.INTERSTITIAL, MaxAdFormat.REWARDED_INTERSTITIAL -> AdFormat.INTERSTITIAL
            MaxAdFormat.REWARDED -> AdFormat.REWARDED
            MaxAdFormat.APP_OPEN -> AdFormat.APP_OPEN
            else -> throw IllegalArgumentException("Unsupported ad format: $adFormat")
        }
    }

    /**
     * With sourceAd, the core's own ad data is copied unchanged. Without it, the values are
     * derived from MAX's ad: revenue, precision, network and placement.
     */
    fun MediationAd.fillAdData(
        maxAd: MaxAd,
        sourceAd: MediationAd?,
        loaderRequest: AdRequest2?
    ) {
        if (sourceAd != null) {
            sourceId = sourceAd.sourceId
            // sourceName is copied only for source id 32. For other ids it keeps its current
            // value.
            if (sourceId == 32)
                sourceName = sourceAd.sourceName
            cpm = sourceAd.cpm
            revenuePrecision = sourceAd.revenuePrecision
            unitId = sourceAd.unitId
            creativeId = sourceAd.creativeId
            extras = sourceAd.extras

            // This check runs only in debug. MAX's network placement is read as a numeric floor,
            // and a copied cpm below it is only logged, not changed.
            if (MediationManager.isDebug()) {
                val floor = maxAd.getNetworkPlacement().toDoubleOrNull()
                if (floor != null && cpm < floor)
                    Log.e(
                        "CAS.AI_C",
                        "(D) Invalid Mediation logic. Ad loaded price ${cpm} bellow the floor $floor"
                    )
            }
        } else {
            // Unknown precision strings map to 0 and log a warning.
            val maxPrecision = when (maxAd.getRevenuePrecision()) {
                "exact" -> 1
                "publisher_defined" -> 2
                "estimated" -> 3
                else -> {
                    Log.w("CAS.AI_C", "Undefined revenue: ${maxAd.getRevenuePrecision()}")
                    0
                }
            }
            revenuePrecision = maxPrecision

            val network = maxAd.getNetworkId()
            // With no loader request, a network id that differs from the current sourceId ends the
            // method. sourceId, cpm, creativeId and unitId stay unchanged, but revenuePrecision
            // has already been overwritten.
            if (loaderRequest == null && network != sourceId) {
                Log.e(
                    "CAS.AI_C",
                    "(D) Invalid Mediation logic. Ad impression source changed to " + maxAd.getNetworkName()
                )
                return
            }
            sourceId = network
            // Revenue is scaled by 1000 into cpm, so 0.0025 becomes 2.5. Negative results are
            // clamped to 0 on the next line.
            cpm = maxAd.getRevenue() * 1000.0

            if (cpm < 0.0) cpm = 0.0
            creativeId = maxAd.getCreativeId()
            val unit: String
            // For source id 5, the unit is MAX's ad unit id, and extras are created only when a
            // loader request exists. Any other source uses the network placement, and missing
            // extras are tagged "Lost" in place of a request id.
            if (sourceId == 5) {
                unit = maxAd.getAdUnitId()
                if (loaderRequest != null && extras == null)
                    extras = MediationManager.createExtras(
                        sourceId, loaderRequest.requestId,
                        "max"
                    )
            } else {
                unit = maxAd.getNetworkPlacement()
                if (extras == null)
                    extras = MediationManager.createExtras(sourceId, "Lost", "max")
            }
            unitId = unit
        }
    }

    /**
     * Returns the cached bridge for the unit, or creates one named after the response's network
     * name. If another thread stores a bridge between the lookup and putIfAbsent, that stored
     * bridge is returned and the new one is discarded.
     */
    fun getOrCreateAdapter(params: MaxAdapterResponseParameters): CoreAdapterBridge {
        val unitId = params.getAdUnitId()
        return adapters[unitId] ?: let {
            if (MediationManager.isDebug()) {
                Log.i("CAS.AI_C", "(D) Core adapter create new for $unitId")
            }
            var newInstance = CoreAdapterBridge(getNetworkName(params))
            adapters.putIfAbsent(unitId, newInstance)?.let {
                // Another adapter was stored first for this unit
                newInstance = it
            }
            newInstance
        }
    }

    /**
     * The bridge is removed before it is asked for its ad, so each stored bridge is consumed by a
     * single call. The bridge may register itself again through keepLoadedAd.
     */
    fun takeLoadedAd(unitId: String, ad: MaxAd?): MediationAd? {
        val adapter = removeAdapter(unitId)
        if (adapter == null) {
            if (MediationManager.isDebug()) Log.w("CAS.AI_C", "(D) Core adapter not found for $unitId")
            return null
        }
        return adapter.applyLoadedAd(unitId, ad)
    }

    /**
     * Re-registers the bridge so its held ad can serve a later load. If another bridge already
     * owns the unit, the held ad is destroyed instead, and any error from destroy is swallowed.
     */
    fun keepLoadedAd(unitId: String, adapter: CoreAdapterBridge, ad: MediationAd) {
        if (MediationManager.isDebug())
            Log.i("CAS.AI_C", "(D) Core adapter keep loaded ad for next request in MAX for $unitId")
        if (adapters.putIfAbsent(unitId, adapter) != null) {
            try {
                ad.destroy()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Passing null as MAX's ad makes the unit's bridge treat its held ad as lost. Only when a core
     * request exists is MAX's waterfall copied into it and the failure reported.
     */
    fun notifyLoadError(request: AdRequest2?, ad: MaxAd, error: AdStatus) {
        try {
            takeLoadedAd(ad.getAdUnitId(), null)?.destroy()
        } catch (e: Throwable) {
            Log.w("CAS.AI_C", "Destroy ad failed", e)
        }
        if (request != null) {
            val waterfall = ad.getWaterfall()
            if (waterfall != null) waterfall.applyWaterfall(request)
            request.reportFailure(error)
        }
    }

    private fun removeAdapter(adUnitId: String): CoreAdapterBridge? {
        return adapters.remove(adUnitId)
    }

    /**
     * A value is applied only when it has exactly the type Int or Boolean. Missing keys or other
     * types leave the native request unchanged.
     */
    fun applyNativeExtras(request: AdRequest2, params: MaxAdapterParameters) {
        (params.getLocalExtraParameters()?.get("admob_ad_choices_placement") as? Int)?.let {
            request.asNativeRequest().adChoicesPlacement = it
        }
        (params.getLocalExtraParameters()?.get("cas_mute") as? Boolean)?.let { request.asNativeRequest().muted = it }
    }

    /**
     * A positive adaptive_banner_width takes priority. With a positive inline max height the size
     * is inline, otherwise it is adaptive; for example, width 320 with max height 0 gives an
     * adaptive banner. Without a positive width, LEADER and MREC get fixed sizes and every other
     * format gets BANNER.
     */
    fun applyBannerSize(
        request: AdRequest2,
        params: MaxAdapterParameters,
        maxFormat: MaxAdFormat,
        context: Context
    ) {
        val extras = params.getLocalExtraParameters()

        (extras?.get("adaptive_banner_width") as? Int)?.let { width ->
            if (width > 0) {
                val maxHeight =
                    params.getLocalExtraParameters()?.get("inline_adaptive_banner_max_height") as? Int
                if (maxHeight != null && maxHeight > 0) {
                    request.asBannerRequest().adSize = AdConfig.getInlineBanner(width, maxHeight)
                } else {
                    request.asBannerRequest().adSize = AdConfig.getAdaptiveBanner(context, width)
                }
                return
            }
        }

        val size = when (maxFormat) {
            MaxAdFormat.LEADER -> AdConfig.LEADER
            MaxAdFormat.MREC -> AdConfig.MREC
            else -> AdConfig.BANNER
        }
        request.asBannerRequest().adSize = size
    }

    /**
     * Created once, when the object is first initialised, and shared by all callers.
     */
    val defaultReward: MaxReward = MaxRewardImpl.createDefault()
}
