/*
 * Wraps one Chartboost banner, interstitial or rewarded ad for a single request. The constructor
 * picks the ad type from the request format and starts caching, using the request's bid response
 * when one is present. The SDK's load callback settles the pending request once, either as a
 * loaded banner or screen ad or as a mapped AdStatus failure. After that, show calls go to the SDK
 * ad. Click, show, impression, reward, dismiss and expiry callbacks are forwarded to the listener
 * held by the base MediationAd. Banner show and teardown are posted to the main executor.
 */
package com.velvovik.adapters.chartboost

import android.util.Log
import android.view.View
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ExpirationEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.cleversolutions.ads.AdStatus
import com.velvovik.mediation.api.MediationListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor

class ChartboostAd(
    request: AdRequest2,
    mediation: Mediation
) : MediationAd(), BannerMediationAd, FullScreenAd, BidResult,
    BannerCallback, InterstitialCallback, RewardedCallback {

    /**
     * Held only until the first cache result, because onCacheResult clears it and repeated load
     * callbacks then return early.
     */
    private var request: AdRequest2? = request
    private val ad: Ad
    /**
     * Set once createView hands out the banner; destroy clears the SDK cache only when this is
     * true.
     */
    private var viewRequested = false

    init {
        if (request.format.isBanner()) {
            // A sizeIndex of 2 maps to MEDIUM and 1 to LEADERBOARD; any other value, including 0,
            // gets STANDARD.
            val size = when (request.asBannerRequest().sizeIndex) {
                2 -> Banner.BannerSize.MEDIUM
                1 -> Banner.BannerSize.LEADERBOARD
                else -> Banner.BannerSize.STANDARD
            }

            val banner = Banner(request.context, request.unitId, size, this, mediation)
            ad = banner
        } else if (request.format == AdFormat.REWARDED) {
            ad = Rewarded(request.unitId, this, mediation)
        } else {
            ad = Interstitial(request.unitId, this, mediation)
        }

        // When a bid response is present, that bid is cached; otherwise a plain cache request is
        // made. Either result comes back through onAdLoaded.
        val bid = request.bidResponse
        if (bid != null) {
            ad.cache(bid)
        } else {
            ad.cache()
        }
    }

    private fun onCacheResult(adId: String?, error: CacheError?) {
        val request = request ?: return
        this.request = null
        // On success, the ad id is stored as the creative id before the request hears of the load,
        // through the banner path or the screen path depending on format.
        if (error == null) {
            creativeId = adId
            if (request.format.isBanner()) {
                request.asBannerRequest().onBannerAdLoaded(this)
            } else {
                request.asScreenRequest().notifyLoaded(this)
            }
        } else {
            request.onFailure(
                when (error.code) {
                    CacheError.Code.INTERNET_UNAVAILABLE,
                    CacheError.Code.NETWORK_FAILURE -> AdStatus.NO_CONNECTION
                    CacheError.Code.NO_AD_FOUND -> AdStatus.NO_FILL
                    CacheError.Code.SESSION_NOT_STARTED -> AdStatus.NOT_INITIALIZED
                    CacheError.Code.BANNER_DISABLED -> AdStatus(10, "Disabled format")
                    // An internal error uses the exception message with code 0 when one exists;
                    // with no exception or no message it falls back to code 2 with a fixed text.
                    CacheError.Code.INTERNAL -> error.exception?.message?.let {
                        AdStatus(
                            0,
                            it
                        )
                    }
                        ?: AdStatus(2, "Current country not supported")

                    else -> AdStatus(0, "${error.code.name} ${error.exception}")
                }
            )
        }
    }

    override fun createView(
        request: MultiImageAdRequest,
        listener: MediationListener
    ): View {
        // The SDK show call is not made here but posted to the main executor 500 ms later, after
        // this view has already been returned.
        viewRequested = true
        MainExecutor.postDelayed(500) {
            ad.show()
        }
        // Only the banner branch of the constructor creates a View, so the cast fails for
        // interstitial or rewarded ads; call this only for banner formats.
        return ad as View
    }

    override fun show(listener: MediationListener) {
        ad.show()
    }

    override fun destroy() {
        super.destroy()
        // Detaching and clearing the cache run later on the main executor, after super.destroy has
        // already returned.
        MainExecutor.post {
            (ad as? Banner)?.detach()
            if (viewRequested) {
                ad.clearCache()
            }
        }
    }

    /** InterstitialCallback, RewardedCallback, BannerCallback */

    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        // Callbacks are dropped while no listener is attached, and a failed click is only logged,
        // never forwarded.
        val listener = listener ?: return

        if (error != null) {
            Log.println(Log.WARN, "CAS.AI", "${listener.logTag}: Ad Click failed: ${error.code.name}")
        } else {
            listener.onAdClicked(this)
        }
    }

    override fun onAdDismiss(event: DismissEvent) {
        listener?.onAdDismissed(this)
    }

    override fun onAdExpired(event: ExpirationEvent) {
        listener?.onAdExpiration(this)
    }

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        onCacheResult(event.adID, error)
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
    }

    /**
     * Show errors map to AdStatus values; unlisted codes become code 0 carrying the code name and
     * exception.
     */
    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error != null) {
            listener?.onAdFailed(this, when (error.code) {
                ShowError.Code.NO_CACHED_AD -> AdStatus.NOT_READY
                ShowError.Code.AD_ALREADY_VISIBLE -> AdStatus(12)
                ShowError.Code.INTERNET_UNAVAILABLE -> AdStatus.NO_CONNECTION
                ShowError.Code.SESSION_NOT_STARTED -> AdStatus.NOT_INITIALIZED
                else -> AdStatus(
                    0,
                    "${error.code.name} ${error.exception}"
                )
            })
        } else if (ad !is Banner) {
            listener?.onAdShown(this)
        }
    }

    override fun onImpressionRecorded(event: ImpressionEvent) {
        // The ad id from the impression replaces the creative id recorded at cache time before the
        // impression is reported.
        creativeId = event.adID
        listener?.onAdImpression(this)
    }

    override fun onRewardEarned(event: RewardEvent) {
        listener?.onUserEarnedReward(this)
    }

}
