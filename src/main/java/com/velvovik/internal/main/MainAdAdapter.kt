package com.velvovik.internal.main

import com.velvovik.internal.content.AdImpressionTracker
import com.velvovik.internal.content.AdLoadQueue
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.FormatSlot
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.MediationFlow
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.server.MediationSettingsServer
import org.json.JSONObject

/**
 * The mediation's own adapter for one CAS ID: its units per format, its load queues and request
 * trackers.
 */
class MainAdAdapter(val casId: String) : MediationAdapter() {
    @JvmField
    var mediationConfig = MediationConfig()
    /** The manager built for this CAS ID. */
    @JvmField
    internal var manager: AdapterRegistry? = null
    /** Told when the manager's initialisation completes, one per build. */
    @JvmField
    var listeners: ArrayList<InitializationListener>? = null
    /** How many of the listeners have been told. */
    private var notified = 0
    @JvmField
    val adLoadQueues = arrayOfNulls<AdLoadQueue>(7)
    /** Loaded units per format, where fullscreen ads look for a ready ad. */
    @JvmField
    internal val slots = arrayOfNulls<FormatSlot>(7)
    @JvmField
    val adaptersByFormat = arrayOfNulls<UnitQueue>(7)
    private val failed = HashSet<Pair<AdFormat, MediationEntry>>()

    override fun getAdapterVersion(): String = "1.0.0"
    override fun getSDKVersion(): String = "1.0.0"
    override fun getActivityClass(): Class<*> = throw ClassNotFoundException()

    /** Initialised once every listener of the builds so far has been told. */
    override val isInitialized: Boolean
        get() = super.isInitialized && notified == (listeners?.size ?: 0)

    /**
     * Reads the CAS ID's settings from the mediation server; a build with a new listener reads them
     * again, and the units, their loaded ads and the load queues start afresh. The new listeners
     * are told on the main thread.
     */
    override fun initAds(request: MediationInitRequest) {
        mediationConfig = MediationConfig.fromJson(JSONObject(MediationSettingsServer.settingsFor(casId)))
        slots.fill(null)
        adLoadQueues.fill(null)
        val waiting = listeners?.drop(notified).orEmpty()
        notified += waiting.size
        request.onSuccess()
        val manager = manager ?: return
        MainExecutor.post {
            for (listener in waiting) {
                listener.onInitialisationComplete(InitialConfiguration(null, manager, null, false, 0))
            }
        }
    }

    override fun loadAd(request: MediationBannerAdRequest): AdLoadWork = MediationFlow(this, request as AdRequest2)
    override fun loadAd(request: MediationInterstitialAdRequest): AdLoadWork = MediationFlow(this, request as AdRequest2)
    override fun loadAd(request: MediationRewardedAdRequest): AdLoadWork = MediationFlow(this, request as AdRequest2)
    override fun loadAd(request: MediationAppOpenAdRequest): AdLoadWork = MediationFlow(this, request as AdRequest2)
    override fun loadAd(request: MediationNativeAdRequest): AdLoadWork = MediationFlow(this, request as AdRequest2)

    /** The units of the request's format, set up on the first load of the format. */
    internal fun formatSlot(request: AdRequest2): FormatSlot = synchronized(slots) {
        slots[request.format.index] ?: MediationFlow.createSlot(this, request).also {
            slots[request.format.index] = it
        }
    }

    /** First Core unit (a network SDK mediating on its own) not yet failed for the format. */
    fun firstEntryForFormat(format: AdFormat): MediationEntry? = synchronized(failed) {
        mediationConfig.units.firstOrNull { it.label.startsWith("Core") && Pair(format, it) !in failed }
    }

    fun markFailed(format: AdFormat, entry: MediationEntry) {
        synchronized(failed) { failed.add(Pair(format, entry)) }
    }

    /** How reported revenue is adjusted: flag 0x200 applies the revenue factor. */
    class RevenueConfig {
        @JvmField
        var flags = 0
        @JvmField
        var revenueFactor = 1f
    }

    @JvmField
    val revenueConfig = RevenueConfig()

    /** Sends the revenue event of an impression, with the revenue it had before. */
    internal fun trackRevenue(impression: AdImpressionTracker, prevRevenue: Double) {
        createEvent(5)?.let { event ->
            event.attach(impression, null)
            event.params.name("prev_cpm")
            event.params.value(prevRevenue)
            event.send()
        }
    }

    /** Statistics event of the given type for this CAS ID. */
    fun createEvent(type: Int): StatsEvent? = StatsEvent(type, casId)
}
