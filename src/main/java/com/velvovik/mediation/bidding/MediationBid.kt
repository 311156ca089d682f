package com.velvovik.mediation.bidding

import org.json.JSONObject

/**
 * One bid of a bid response (OpenRTB seatbid.bid), with the auction it answers. The notice URLs
 * carry the ${AUCTION_*} macros, replaced when a notice is sent.
 */
class MediationBid(private val bid: JSONObject, private val auctionId: String, private val currency: String) {

    fun getId(): String = bid.optString("id")

    fun getPrice(): Double = bid.optDouble("price", 0.0)

    fun getCurrency(): String = currency

    fun getCreativeId(): String? = bid.optString("crid").ifEmpty { null }

    fun getWinUrl(price: Double): String? = notice("nurl", price, 0)

    fun getBillingUrl(price: Double): String? = notice("burl", price, 0)

    fun getLossUrl(reason: Int, price: Double): String? = notice("lurl", price, reason)

    /** The ad markup with its macros set for the won auction. */
    fun formatResponse(response: String, bidPrice: Double, price: Double, seat: String): String {
        val markup = bid.optString("adm").ifEmpty { response }
        return replaceMacros(markup, price, 0).replace("\${AUCTION_SEAT_ID}", seat)
            .replace("\${AUCTION_BID_PRICE}", bidPrice.toString())
    }

    private fun notice(key: String, price: Double, reason: Int): String? {
        val url = bid.optString(key).ifEmpty { return null }
        return replaceMacros(url, price, reason)
    }

    private fun replaceMacros(text: String, price: Double, reason: Int): String =
        text.replace("\${AUCTION_ID}", auctionId)
            .replace("\${AUCTION_BID_ID}", getId())
            .replace("\${AUCTION_PRICE}", price.toString())
            .replace("\${AUCTION_CURRENCY}", currency)
            .replace("\${AUCTION_LOSS}", reason.toString())
}
