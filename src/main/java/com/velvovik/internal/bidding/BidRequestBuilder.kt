/*
 * Acts as one ad request that a client bid unit can use for any ad format, by extending the banner
 * request and implementing the interstitial, rewarded, app-open and native request interfaces. The
 * loaded-ad callbacks all pass into onAdLoaded with a null request. loadAdapterAd chooses between
 * loading from a stored bid response and fetching a new bid.
 */
package com.velvovik.internal.bidding

import com.velvovik.adapters.exchange.api.exceptions.ExchangeApiException
import com.velvovik.internal.content.banner.BannerAdRequest2
import com.velvovik.mediation.api.MediationSettings
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.BidRequest
import com.velvovik.mediation.core.AdLoadWork
import com.velvovik.mediation.core.BiddableAd
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.RtbAdapter
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import org.json.JSONException

internal class BidRequestBuilder(
    format: AdFormat,
    casId: String
) : BannerAdRequest2(format, casId),
    BidRequest, MediationInterstitialAdRequest, MediationRewardedAdRequest, MediationAppOpenAdRequest,
    MediationNativeAdRequest {

    /**
     * Set by ClientBidUnit.loadBid for each round.
     */
    var auctionId: String = ""

    fun onAdReady(ad: MediationAd) {
        onAdLoaded(null, ad)
    }

    override fun onBidLoaded(bid: BiddableAd) {
        onAdLoaded(null, bid as MediationAd)
    }

    override fun notifyLoaded(ad: FullScreenAd) {
        onAdLoaded(null, ad as MediationAd)
    }

    fun getMediationSettings(): MediationSettings {
        return MediationSettings.shared
    }

    @Throws(ExchangeApiException::class, JSONException::class)
    override fun loadAdapterAd(adapter: MediationAdapter): AdLoadWork? {
        // With a bid response already stored, the base class loads from it. Otherwise only an
        // RtbAdapter that still allows client RTB can fetch a bid; every other case reports an
        // error and returns null.
        if (bidResponse != null) {
            return super.loadAdapterAd(adapter)
        }
        if (adapter is RtbAdapter) {
            if (adapter.isClientRtbDisabled) {
                onError(AdError("Client RTB disabled"))
                return null
            }
            return adapter.fetchAdBid(this)
        }
        onError(AdError("Fetch ad bid failed for not RTB adapter"))
        return null
    }
}
