package com.velvovik.mediation.api

import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.content.AdUnitExtras
import com.velvovik.internal.content.banner.BannerAdRequest2
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.http.NoticeTask
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.core.MediationParameters
import com.velvovik.sdk.AdFormat
import okhttp3.Request

/**
 * What network adapters may ask of the mediation as a whole: whether it logs for debugging and
 * its context service.
 */
object MediationManager {
    @JvmStatic
    fun isDebug(): Boolean = DebugConfig.isDebugMode()

    @JvmStatic
    val contextService: ContextService
        get() = DebugConfig.contextService

    /** A new request of the format for the CAS ID that a network's own mediation loads with. */
    @JvmStatic
    fun createLoader(format: AdFormat): AdRequest2 =
        if (format.isAdView()) BannerAdRequest2(format, MainRegistry.currentCasId)
        else ScreenAdRequest(format, MainRegistry.currentCasId)

    /** Extras of an ad that a network's own mediation loaded, naming its unit and mediation. */
    @JvmStatic
    fun createExtras(networkId: Int, label: String, mediation: String): MediationParameters =
        AdUnitExtras(null, label, mediation, NetworkSource.forNetwork(networkId))

    /** Sends a tracking URL (impression or click) in the background; owner names it in the log. */
    @JvmStatic
    fun sendUrl(url: String, owner: Any?) {
        NoticeTask(Request.Builder().url(url).build(), owner ?: this, 0).run()
    }
}
