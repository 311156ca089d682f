/*
 * Bridges Pangle client bidding into mediation bids. The SDK load callback reaches
 * handleBidResponse. If the request already has a bid response, the ad is delivered at once;
 * otherwise its price is read, the ad is kept and this object is offered as a bid. The mediation
 * then calls loadBid to report a win and deliver the kept ad, or notifyLoss to report a loss.
 * destroy drops the kept ad.
 */
package com.velvovik.adapters.pangle

import android.util.Log
import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BidRequest
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import java.util.Locale

internal abstract class PangleBidding(
    bidRequest: BidRequest?
) : MediationAd(24, ""), PAGLoadListener<Any>, BiddableAd {

    private var pangleAd: PangleAd? = null
    /**
     * This is the pending request, cleared once answered so duplicate load or error callbacks do
     * nothing.
     */
    private var bidRequest: BidRequest? = bidRequest

    /**
     * Wraps the SDK ad in the adapter class for its runtime type and copies this bid's creative
     * id, revenue precision and cpm onto it. The ad is then passed to the request cast to the
     * matching format. An unknown type fails with status code 10.
     */
    private fun deliverAd(request: AdRequest2, client: PangleAd) {
        when (client) {
            is PAGBannerAd -> {
                val ad = PangleBannerAd(client, request.unitId)
                ad.creativeId = creativeId
                ad.revenuePrecision = revenuePrecision
                ad.cpm = cpm
                request.asBannerRequest().onBannerAdLoaded(ad)
            }
            is PAGInterstitialAd -> {
                val ad = PangleInterstitialAd(client, request.unitId)
                ad.creativeId = creativeId
                ad.revenuePrecision = revenuePrecision
                ad.cpm = cpm
                request.asScreenRequest().onAdLoaded(ad)
            }
            is PAGRewardedAd -> {
                val ad = PangleRewardedAd(client, request.unitId)
                ad.creativeId = creativeId
                ad.revenuePrecision = revenuePrecision
                ad.cpm = cpm
                request.asScreenRequest().onAdLoaded(ad)
            }
            is PAGAppOpenAd -> {
                val ad = PangleAppOpenAd(client, request.unitId)
                ad.creativeId = creativeId
                ad.revenuePrecision = revenuePrecision
                ad.cpm = cpm
                request.asScreenRequest().onAdLoaded(ad)
            }
            is PAGNativeAd -> {
                val ad = PangleNativeAd(client, request.unitId)
                ad.creativeId = creativeId
                ad.revenuePrecision = revenuePrecision
                ad.cpm = cpm
                request.asNativeRequest().onAdLoaded(ad)
            }
            else -> request.onFailure(AdStatus(10, "Loaded not supported ad type ${client.javaClass}"))
        }
    }

    /**
     * Fails the bid when no ad is kept, which is the case before a priced response arrives and
     * after destroy.
     */
    final override fun loadBid(bid: AdRequest2, secondaryPrice: Double, winnerNetworkId: Int) {
        val client = pangleAd
        if (client == null) {
            bid.onFailure(AdStatus(0, "Bid client is null"))
            return
        }
        client as PAGClientBidding
        // The win is reported to the SDK with the second price before the ad is delivered.
        client.win(secondaryPrice)
        deliverAd(bid, client)
    }

    /**
     * Reports the loss to the kept ad with the loss price, a reason code and a network name. For
     * example, reason 103 from network 5 becomes loss(lossPrice, "102", "applovin").
     */
    final override fun notifyLoss(reason: Int, lossPrice: Double, networkId: Int) {
        val client = pangleAd
        if (client == null) {
            Log.e("CAS.AI", "Bigo Bid client is null")
            return
        }
        client as PAGClientBidding
        // Other networks fall back to their lowercased name. The English locale keeps the
        // result independent of the device locale.
        val adn = when (networkId) {
            0 -> "admob"
            5 -> "applovin"
            9 -> "fan"
            14 -> "is"
            else -> AdFormatNames.getName(networkId).lowercase(Locale.ENGLISH)
        }

        // Loss reasons collapse to four codes: 102 and 103 share "102", and every other reason
        // becomes "1".
        val reasonCode = when (reason) {
            2 -> "2"
            100 -> "100"
            102, 103 -> "102"
            else -> "1"
        }

        client.loss(lossPrice, reasonCode, adn)
    }

    override fun destroy() {
        super.destroy()
        pangleAd = null
    }

    fun handleBidResponse(client: PangleAd?) {
        val bid = bidRequest ?: return
        bidRequest = null

        if (client == null) {
            bid.onFailure(AdStatus.NO_FILL)
            return
        }

        bid.checkAd(client)

        // With an existing bid response, the ad is delivered directly at the request's bid price
        // and is not kept.
        if (bid.bidResponse != null) {
            cpm = bid.bidPrice
            revenuePrecision = 1

            deliverAd(bid as AdRequest2, client)
            return
        }

        // A price that is missing or not numeric in the ad's extra info fails the request, because
        // no bid can be made. For example, an Integer 3 gives cpm 3.0.
        val price = (client.getExtraInfo("price") as? Number)?.toDouble()
        if (price == null) {
            bid.onFailure(AdStatus(10, "Not bidding placement"))
            return
        }
        cpm = price
        revenuePrecision = 1
        // Keeping the ad lets loadBid and notifyLoss reach it later, and it keeps isExpired false.
        pangleAd = client
        creativeId = client.getExtraInfo("tag_id")?.toString()
        bid.onBidLoaded(this)
    }

    final override fun getBidResponse(): String = "Not used"

    /**
     * Before a priced response, or once destroy clears the ad, the bid counts as expired.
     */
    final override fun isExpired(): Boolean = super.isExpired() || pangleAd == null

    final override fun onError(code: Int, message: String?) {
        bidRequest?.failLoad(code, message)
        bidRequest = null
    }

    /**
     * Every format arrives through this one generic callback, so all of them go through
     * handleBidResponse.
     */
    override fun onAdLoaded(client: Any?) {
        handleBidResponse(client as PangleAd?)
    }
}
