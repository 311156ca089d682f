/*
 * Records the revenue, source and identity of one attached ad and reports its lifecycle to the
 * service adapter chosen by casId. Construction snapshots the ad, registers it with the ad monitor
 * and sends an event created with code 2. The owning content then calls onShown, onClick and
 * onBidBilling, each of which does its main work once, guarded by bits in shownFlags through
 * markFlag. Billing compares the ad's new price with the stored revenue, may refresh the snapshot,
 * reports large drops or undisclosed revenue as ErrorEvents, and hands the previous revenue to
 * trackRevenue.
 */
package com.velvovik.internal.content

import android.util.Log
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.internal.services.DebugConfig
import com.velvovik.internal.services.ErrorEvent
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.android.AdsDebugConfig
import org.json.JSONArray

internal class AdImpressionTracker(
    ad: MediationAd,
    override val format: AdFormat,
    val casId: String,
    loadDuration: Long,
    requestType: Int
) : AdImpression, AdContentInfo, ContentImpression {

    /**
     * Adapter for casId, which supplies the revenue config, the mediation config, the preferences
     * and event creation.
     */
    val mainService: MainAdAdapter
    private var adKey: String
    private var adType: String = "cas"
    private var adLabel: String? = null
    private var labelSuffix: String? = null
    /**
     * Kept as a cpm after the revenue factor, rounded to three decimals; getRevenue divides it by
     * 1000 to give the value of one impression.
     */
    private var revenue = 0.0

    private var revenuePrecision: Int
    override var creativeId: String?

    override fun getRevenue() = revenue / 1000.0

    var source: NetworkSource = NetworkSource.getDefault()

    /**
     * Bit set of once-only steps: 1 shown, 2 billed, 8 clicked; onAdFailed in the owner sets 1, 2
     * and 16 together.
     */
    var shownFlags: Int = 0

    init {
        mainService = MainRegistry.adapterFor(casId)
        revenuePrecision = ad.revenuePrecision
        adKey = ad.unitId
        creativeId = ad.creativeId
        // Must come after mainService is assigned, because updateRevenue reads its revenue config.
        updateRevenue(ad)
        updateAdInfo(ad)
        DebugConfig.getAdMonitor().register(ad)

        mainService
            .createEvent(2)?.run {
                attach(this@AdImpressionTracker, null)
                setDuration(loadDuration)
                setLoadMode(requestType)
                send()
            }
    }

    override fun getRevenuePrecision(): Int {
        return revenuePrecision
    }

    override fun getCpm(): Double {
        return revenue
    }

    override fun getImpressionDepth(): Int {
        return DebugConfig.impressionDepth
    }

    override fun getNetworkId(): Int {
        return source.networkId
    }

    override fun getMediationName(): String {
        return adType
    }

    override fun getSourceName(): String {
        return source.name
    }

    override fun getSourceDisplayName(): String {
        val suffix = labelSuffix ?: return source.name
        return source.name + suffix
    }

    override fun getRevenueTotal(): Double {
        // The total is kept in micros, so 2,500,000 is reported as 2.5.
        return DebugConfig.totalRevenueMicros / 1E06
    }

    override fun getUnitLabel(): String? {
        return adLabel
    }

    override fun getUnitId(): String {
        return adKey
    }

    override fun getSourceId(): Int {
        return source.sourceId
    }

    fun updateAdInfo(ad: MediationAd) {
        val info = ad.extras
        // Label and mediation name come only from AdUnitExtras; any other extras fall through to
        // the network default below.
        if (info is AdUnitExtras) {
            adLabel = info.unitLabel
            adType = info.mediation
            // For source id 30 with a label that has no 'x', the leading run of letters becomes an
            // upper-cased suffix for getSourceDisplayName: "ab12" gives "AB", a label starting
            // with a non-letter gives null, and an all-letter label leaves the suffix unchanged.
            if (ad.sourceId == 30 && !info.unitLabel.contains('x')) {
                for (i in info.unitLabel.indices) {
                    if (!info.unitLabel[i].isLetter()) {
                        labelSuffix = if (i == 0) null else info.unitLabel.substring(0, i).uppercase()
                        break
                    }
                }
            }
            // The source from the extras is used only when it matches the ad's source id;
            // otherwise NetworkSource.forNetwork supplies it and the label data is dropped.
            if (ad.sourceId == info.source.networkId) {
                source = info.source
                return
            }
        }
        source = NetworkSource.forNetwork(ad.sourceId)
        adLabel = null
        labelSuffix = null
    }

    fun updateRevenue(ad: MediationAd) {
        val cpm = ad.cpm
        // A negative cpm counts as zero. Otherwise the cpm is scaled by revenueFactor only when
        // flag 0x200 is set, then rounded: cpm 2.5 with factor 0.8 stores 2.0, and getRevenue
        // reports 0.002.
        if (cpm < 0.0) {
            revenue = 0.0
        } else {
            val price = mainService.revenueConfig
            val irld = if ((price.flags and 0x200) == 0x200) price.revenueFactor else 1f
            revenue = Math.rint(cpm * irld * 1000.0) / 1000.0
        }
    }

    fun onClick(ad: MediationAd, debugUnit: MediationListener) {
        if (AdsDebugConfig.settings.debugMode) {
            val typeName = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
            Log.println(
                Log.DEBUG,
                "CAS.AI", "${debugUnit.logTag} > $typeName: Click"
            )
        }
        // Only the first click creates and submits the click event; every click is still logged in
        // debug mode.
        if (!markFlag(8)) {
            val errorEvent = mainService
            errorEvent.createEvent(4)?.run {
                attach(this@AdImpressionTracker, null)
                MainExecutor.submit(this)
            }
        }
    }

    fun onShown(ad: MediationAd, debugUnit: MediationListener): Boolean {
        // Second and later calls, and calls after a failure, return false without doing anything.
        if (markFlag(1)) return false
        // Until billing, the snapshot is refreshed from the ad so it reflects the ad at show time;
        // once billing has run, the billed values are kept.
        if (shownFlags and 2 != 2) {
            adKey = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateRevenue(ad)
            updateAdInfo(ad)
        }
        if (AdsDebugConfig.settings.debugMode) {
            val typeName = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
            Log.println(
                Log.DEBUG,
                "CAS.AI", "${debugUnit.logTag} > $typeName: Shown creative ${ad.creativeId} "
            )
        }

        // When the source setting irld_on_show is 1, billing happens here; a later onAdImpression
        // then finds bit 2 set, and its onBidBilling call returns false.
        val showIRLD = source.getSettings().getIntParameter("irld_on_show", 0)
        if (showIRLD == 1) {
            onBidBilling(ad, debugUnit)
        }
        return true
    }

    /**
     * Test-and-set: returns true when every bit of flag is already set, otherwise sets them and
     * returns false. With shownFlags 3, markFlag(2) returns true, and markFlag(8) makes it 11 and
     * returns false.
     */
    fun markFlag(flag: Int): Boolean {
        if (shownFlags and flag == flag) return true
        shownFlags = shownFlags or flag
        return false
    }

    fun onBidBilling(ad: MediationAd, debugUnit: MediationListener): Boolean {
        // Billing runs at most once per tracker.
        if (markFlag(2)) return false

        var invalidate = 0
        val extras = ad.extras
        if (extras != null) {
            // The post-billing runnable is removed from the extras before it runs, so it cannot
            // execute twice for the same ad.
            val postBilling = extras.getParameter("cas_bid_bill")
            if (postBilling != null) {
                extras.setParameter("cas_bid_bill", null)
                if (AdsDebugConfig.settings.debugMode) {
                    val typeName = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI", "${debugUnit.logTag} > $typeName: Post billing notice"
                    )
                }
                MainExecutor.execute(postBilling as Runnable)
            }

            // When the bid price is marked unknown, the ad's cpm is written into this format's CPM
            // table at the index of each config unit from the same network whose label contains
            // "Bid".
            if (extras.getParameter("cas_bid_unknown") == 1) {
                val cpm = ad.cpm.toFloat()
                val type = ad.sourceId
                for (i in 0 until mainService.mediationConfig.units.size) {
                    val unit = mainService.mediationConfig.units[i]
                    if (unit.source.networkId == type && unit.label.contains("Bid")) {
                        val cpms = mainService.mediationConfig.cpms[format.index]
                        if (cpms != null && i < cpms.size) cpms[i] = cpm
                        else Log.println(Log.ERROR, "CAS.AI", "Service: Invalid CPM update for $format with index $i")
                    }
                }
            }
        }

        val prevRevenue = revenue
        val prevSource = source
        val preferences = mainService.config

        // Sources listed in the filter (or the default network rule) keep the revenue of the first impression
        val ignoreFreshFilter = preferences.getParameter("ignore_fresh_irld_sc") as? JSONArray
        // A non-empty ignore_fresh_irld_sc array lists the source ids whose first snapshot is
        // kept, with entries read by optInt defaulting to -2. Without the array, network id 30 is
        // kept except source id 61.
        val keepFreshState = if (ignoreFreshFilter != null && ignoreFreshFilter.length() > 0) {
            (0 until ignoreFreshFilter.length()).any { index ->
                prevSource.sourceId == ignoreFreshFilter.optInt(index, -2)
            }
        } else {
            prevSource.networkId == 30 && prevSource.sourceId != 61
        }

        if (keepFreshState) {
            // Keeping state pushes the tracker's revenue and precision back onto the ad instead of
            // refreshing from it.
            ad.cpm = prevRevenue
            ad.revenuePrecision = revenuePrecision
        } else {
            val prevCpm = ad.cpm
            if (prevCpm > 0) {
                val irld = mainService.revenueConfig
                val prevIrld = if ((irld.flags and 0x200) == 0x200) irld.revenueFactor else 1f
                // Flags a drop when the new cpm is below prevRevenue times (factor minus 0.2):
                // with revenue 2.0 and factor 1, a cpm under 1.6 sets code 32; with factor 0.8,
                // the limit is 1.2.
                if (prevRevenue - prevCpm > (1.0 - prevIrld + 0.2) * prevRevenue) {
                    if (AdsDebugConfig.settings.debugMode) {
                        val typeName = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
                        Log.println(
                            Log.DEBUG,
                            "CAS.AI", "${debugUnit.logTag} > $typeName: Revenue fell more than 20%"
                        )
                    }
                    invalidate = 32
                }
            } else if (ad.revenuePrecision == 0) {
                val typeName = if (ad.sourceId == 32) ad.sourceName else AdFormatNames.getName(ad.sourceId)
                Log.println(
                    Log.WARN,
                    "CAS.AI", "${debugUnit.logTag} > $typeName: Revenue undisclosed"
                )
                invalidate = 64 // Undisclosed case
            }

            // The snapshot is refreshed only in this branch, after the comparison has used the old
            // revenue.
            adKey = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateRevenue(ad)
            updateAdInfo(ad)
        }
        // The adapter receives the refreshed tracker together with the revenue it had before.
        mainService.trackRevenue(this, prevRevenue)
        // At most one ErrorEvent is sent, carrying 32 or 64 and the network id of the refreshed
        // source.
        if (invalidate != 0) {
            val ref = ErrorEvent(
                invalidate,
                casId,
                null,
                source.networkId,
                format,
                null
            )
            MainExecutor.submit(ref)
        }
        DebugConfig.impressionTracker.track(ad)
        return true
    }
}
