package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.HttpBidAd
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.services.DebugConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * A bid unit that asks the network's own bid endpoint (its setting "endpoint") with an OpenRTB
 * request for the unit, carrying the signal the network's SDK collected.
 */
internal class DirectBidSource(
    data: MediationEntry,
    request: AdRequest2,
    config: AdapterInitializer
) : HttpBidAd(data, request, config.getStringParameter("endpoint") ?: "") {

    override fun getRequestBody(): String {
        val imp = JSONObject()
            .put("id", "1")
            .put("tagid", request.unitId)
            .put("bidfloor", getBidFloor())
            .put("bidfloorcur", "USD")
            .put("ext", JSONObject().put("format", request.format.getLabel()))
        return JSONObject()
            .put("id", auctionId)
            .put("imp", JSONArray().put(imp))
            .put("user", JSONObject().put("data", signalData))
            .put("test", if (DebugConfig.isTestModeEnabled()) 1 else 0)
            .toString()
    }
}
