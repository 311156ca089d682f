/*
 * Decides which kind of bid unit, if any, represents an adapter in bidding. It tries a server-bid
 * unit first, then a client bid unit, then an HTTP RTB unit, and returns the first one that
 * applies. Building an HTTP unit turns off client RTB on the adapter, so later client bid fetches
 * for that adapter are refused.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.bidding.source.Network10BidUnit
import com.velvovik.internal.bidding.source.Network15BidUnit
import com.velvovik.internal.bidding.source.Network1BidUnit
import com.velvovik.internal.bidding.source.Network24BidUnit
import com.velvovik.internal.bidding.source.Network25BidUnit
import com.velvovik.internal.bidding.source.Network27BidUnit
import com.velvovik.internal.bidding.source.Network2BidUnit
import com.velvovik.internal.bidding.source.Network3BidUnit
import com.velvovik.internal.bidding.source.Network8BidUnit
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.main.MediationConfig
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.RtbAdapter

internal object BidUnitFactory {

    @JvmStatic
    fun create(
        request: AdRequest2,
        remoteData: MediationConfig,
        data: MediationEntry,
        adapter: MediationAdapter
    ): BidAdBase? {
        val networkId = adapter.config.networkId
        // Only networks 10 and 24 with the sbid parameter take the server path; if createRtbUnit
        // returns null, the later paths are still tried.
        val serverUnit = if ((networkId == 10 || networkId == 24) &&
            adapter.config.isParameterEnabled("sbid")
        ) {
            createRtbUnit(request, remoteData, data, adapter)
        } else {
            null
        }
        if (serverUnit != null) return serverUnit

        val config = adapter.config
        val clientUnit = if (adapter is RtbAdapter && !adapter.isClientRtbDisabled &&
            config.getIntParameter("client_bid_flow", if (config.networkId == 10) 0 else 1) == 1 &&
            config.isParameterEnabled(if (config.networkId == 23) "unit" else "rtb")
        ) {
            ClientBidUnit(data, request)
        } else {
            null
        }
        if (clientUnit != null) return clientUnit

        // Networks outside this list get no HTTP unit, and network 26 shares the network 2 unit
        // below.
        when (adapter.config.networkId) {
            1, 2, 3, 8, 10, 15, 24, 25, 26, 27 -> {}
            else -> return null
        }
        if (adapter.config.isParameterEnabled("rtb")) {
            return createRtbUnit(request, remoteData, data, adapter)
        }
        return null
    }

    @JvmStatic
    fun createRtbUnit(
        request: AdRequest2,
        remoteData: MediationConfig,
        data: MediationEntry,
        adapter: MediationAdapter
    ): HttpBidAd? {
        val config = adapter.config
        // The flag is set even when no unit is built for the id below, and from then on
        // BidRequestBuilder.loadAdapterAd refuses client fetches for this adapter.
        if (adapter is RtbAdapter) {
            adapter.isClientRtbDisabled = true
        }
        config.bindController(remoteData, data)
        // Selects by the entry's network id, not by the adapter config's id that create checks.
        return when (data.network.networkId) {
            1 -> Network1BidUnit(data, request, config)
            2, 26 -> Network2BidUnit(data, request, config)
            3 -> Network3BidUnit(data, request, config)
            8 -> Network8BidUnit(data, request, config)
            10 -> Network10BidUnit(data, request, config)
            15 -> Network15BidUnit(data, request, config)
            24 -> Network24BidUnit(data, request, config)
            25 -> Network25BidUnit(data, request, config)
            27 -> Network27BidUnit(data, request, config)
            else -> {
                Log.println(Log.ERROR, "CAS.AI", "${config.getLogTag()}: Not implemented Rtb Unit")
                null
            }
        }
    }
}
