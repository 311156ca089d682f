package com.velvovik.internal

import com.velvovik.mediation.bidding.MediationBid
import org.json.JSONObject

/**
 * Reads an OpenRTB bid response: the highest bid of its seats, or why there is none.
 */
internal object BidResponseParser {

    @JvmStatic
    fun parseBid(json: JSONObject, auctionId: String): MediationBid? {
        val seats = json.optJSONArray("seatbid") ?: return null
        val currency = json.optString("cur")
        var best: JSONObject? = null
        for (i in 0 until seats.length()) {
            val bids = seats.optJSONObject(i)?.optJSONArray("bid") ?: continue
            for (j in 0 until bids.length()) {
                val bid = bids.optJSONObject(j) ?: continue
                if (best == null || bid.optDouble("price", 0.0) > best.optDouble("price", 0.0)) best = bid
            }
        }
        return best?.let { MediationBid(it, json.optString("id").ifEmpty { auctionId }, currency) }
    }

    /** The no-bid reason (nbr) of the response, or a note that it holds no bid. */
    @JvmStatic
    fun parseError(json: JSONObject): String {
        val reason = json.optInt("nbr", -1)
        return if (reason < 0) "Bid response without bids" else "No bid, reason $reason"
    }
}
