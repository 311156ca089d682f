/*
 * Adapts a Vungle full-screen ad to the mediation layer and starts loading it as soon as the
 * object is built. The init block makes this object the ad's listener and loads the ad with the
 * request's bid response. The load callbacks report once to the request and then drop it. Start,
 * impression, click, reward, end and play-failure callbacks go to the inherited listener, with
 * errors converted by VungleErrorMapper.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

internal open class VungleFullscreenAd(
    private val fullscreenAd: BaseFullscreenAd, request: MediationScreenAdRequest
) : MediationAd(), RewardedAdListener, FullScreenAd, BidResult {

    private var loadListener: MediationScreenAdRequest? = request

    /**
     * Without an explicit ad, an InterstitialAd is created for the request's context and unit id.
     */
    constructor(request: MediationScreenAdRequest) : this(
        InterstitialAd(request.context, request.unitId), request
    )

    init {
        fullscreenAd.setAdListener(this)
        fullscreenAd.load(request.bidResponse)
    }

    override fun show(listener: MediationListener) {
        fullscreenAd.play(listener.getContextService().getActivity())
    }

    override fun destroy() {
        super.destroy()
        // Detaching the listener keeps later Vungle callbacks from reaching this destroyed object.
        fullscreenAd.setAdListener(null)
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // The creative id is copied before the request is notified, so it is already set when the
        // request receives the ad.
        creativeId = baseAd.creativeId
        loadListener?.notifyLoaded(this)
        loadListener = null
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        loadListener?.onFailure(VungleErrorMapper.toCasError(adError))
        loadListener = null
    }

    override fun onAdStart(baseAd: BaseAd) {
        listener?.onAdShown(this)
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdRewarded(baseAd: BaseAd) {
        val listener = listener ?: return
        listener.onUserEarnedReward(this)
    }

    override fun onAdEnd(baseAd: BaseAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailed(this, VungleErrorMapper.toCasError(adError))
    }

}
