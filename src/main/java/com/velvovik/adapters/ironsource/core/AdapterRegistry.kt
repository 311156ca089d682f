/*
 * Keeps one IronSourceAdapter per unit id, so that IronSource load calls reach the adapter built
 * for a matching request and the load result can later be merged into the mediation ad.
 * registerAdapter stores an adapter under the request's unitId. load looks it up on the main
 * executor by the "adUnitId" entry of the AdData. applyLoadedAd or release then removes it, so a
 * unit must be registered before its load can succeed. The map is a ConcurrentHashMap, so lookups
 * and removals here take no extra lock.
 */
package com.velvovik.adapters.ironsource.core

import android.util.Log
import com.velvovik.adapters.ironsource.IronSourceMapper
import com.velvovik.mediation.api.MediationManager
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.android.AdsDebugConfig
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.unity3d.mediation.LevelPlayAdInfo
import java.util.concurrent.ConcurrentHashMap

object AdapterRegistry {

    /**
     * Keyed by AdRequest2.unitId when registered and looked up by the AdData "adUnitId" value, so
     * both must hold the same string for a load to find its adapter.
     */
    private val adapters = ConcurrentHashMap<String, IronSourceAdapter>()

    fun adUnitId(adData: AdData): String {
        // A missing entry turns into the string "null" through toString, which then simply matches
        // no adapter.
        return adData.getAdUnitData()["adUnitId"].toString()
    }

    fun registerAdapter(adRequest: AdRequest2) {
        val name = adRequest.requestId
        // Only requests whose requestId contains "Core" get an adapter; for any other request
        // nothing is stored, so a later load for its unit fails with no fill.
        if ("Core" in name) {
            if (MediationManager.isDebug()) {
                Log.d(
                    "CAS.AI_C",
                    "(D) Created adapter " + adRequest.unitId
                )
            }
            // Only banner formats carry a size, which the adapter later applies to the banner
            // loader it creates.
            val adSize = if (adRequest.format.isBanner()) {
                adRequest.asBannerRequest().adSize
            } else null
            val adapter = IronSourceAdapter(adRequest.format, adSize)
            // A second registration for the same unit id replaces the earlier entry in the map.
            adapters[adRequest.unitId] = adapter
        }
    }

    fun load(adData: AdData, bridge: AdBridge, listener: AdapterAdListener) {
        // The lookup and IronSourceAdapter.load run on the main executor rather than on the
        // caller's thread.
        MainExecutor.post {
            loadAdapter(adData, bridge, listener)
        }
    }

    private fun loadAdapter(adData: AdData, bridge: AdBridge, listener: AdapterAdListener) {
        val adapter = adapters[adUnitId(adData)]
        if (adapter != null) {
            adapter.load(adData, bridge, listener)
        } else {
            if (MediationManager.isDebug()) {
                val unitId = instanceName(adData)
                Log.v(
                    "CAS.AI_C",
                    "${adData.getAdUnitData()["adUnit"]} load floor $unitId but adapter not found"
                )
            }
            // With no registered adapter the listener gets a no-fill failure with code 0.
            listener.onAdLoadFailed(
                AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                0,
                "Invalid state"
            )
        }
    }

    fun instanceName(adData: AdData): String {
        return adData.getString("instanceName")
    }

    /**
     * Removes the adapter whatever the outcome, so each registration serves a single applied load.
     * If the network is "cas.ai" and the adapter holds a core ad, that ad's info and extras are
     * copied into ad and the core ad is returned. Otherwise ad is filled from the LevelPlay info
     * and null is returned.
     */
    fun applyLoadedAd(ad: MediationAd, request: AdRequest2, info: LevelPlayAdInfo): MediationAd? {
        val adapter = adapters.remove(request.unitId)
        if (info.getAdNetwork().lowercase() == "cas.ai") {
            val core = adapter?.currentCoreAd()
            if (core != null) {
                IronSourceMapper.copyAdInfo(ad, core)
                ad.extras = core.extras
                if (MediationManager.isDebug() && AdsDebugConfig.DebugSettings.getDebugMode()) {
                    val format = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.nameOf(ad.sourceId)
                    Log.println(Log.DEBUG, "CAS.AI", "${request.logTag} > $format: (D) Applied Core Ad")
                }
                if (MediationManager.isDebug()) {
                    // The instance name holds the floor, as IronSourceAdapter.load parses it; a
                    // core price below it is only logged.
                    info.getInstanceName().toDoubleOrNull()?.let {
                        if (ad.cpm < it) {
                            Log.println(
                                Log.ERROR,
                                "CAS.AI",
                                "${request.logTag}: Invalid Mediation logic. Ad loaded price ${ad.cpm} bellow the floor $it"
                            )
                        }
                    }
                }
                return core
            }
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "${request.logTag}: Invalid state. Loaded ad without core adapter"
            )
        }
        ad.unitId = info.getInstanceId()
        IronSourceMapper.applyNetworkSource(ad, info.getAdNetwork())
        ad.creativeId = info.getCreativeId()
        // Revenue per impression is scaled to CPM, so 0.0025 becomes 2.5.
        ad.cpm = info.getRevenue() * 1000.0
        ad.revenuePrecision = IronSourceMapper.parseAuctionType(info.getPrecision())
        if (adapter != null) {
            // A zero or negative price is replaced by the adapter's expected cost; for example, a
            // primary floor of 3.0 gives 2.5.
            if (ad.cpm <= 0.0) {
                ad.cpm = adapter.expectedCost()
                if (AdsDebugConfig.DebugSettings.getDebugMode()) {
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "${request.logTag}: Loaded encrypted revenue so used expected cost"
                    )
                }
            }
            // Runs after the cpm is settled, so the core ad is told the final price as its loss,
            // or is destroyed.
            adapter.releaseCoreAd(ad.cpm, ad.sourceId)
        }
        if (ad.extras == null) {
            // Extras are only filled when nothing set them; the description is the requestId when
            // sourceId is 14, and "Lost" otherwise.
            val descr = if (ad.sourceId == 14) request.requestId else "Lost"
            ad.extras = MediationManager.createExtras(ad.sourceId, descr, "is")
        }
        return null
    }

    fun release(adUnitId: String) {
        val adapter = adapters.remove(adUnitId)
        // Removing the entry first means a later applyLoadedAd for this unit finds no adapter. The
        // price 0.0 makes releaseCoreAd use expectedCost as the loss price, and 33 is passed as
        // the reason.
        adapter?.releaseCoreAd(0.0, 33)
    }
}
