/*
 * Loads and shows an AppLovin rewarded ad, reporting the reward from video completion rather than
 * from the reward-validation callbacks, which do nothing. Zone loads create and preload an
 * AppLovinIncentivizedInterstitial in startOnUi. Bid loads go through the base token load, and the
 * interstitial is created at show time. show resets videoCompleted, videoPlaybackEnded sets it,
 * and adHidden reads it before the base dismissal report.
 */
package com.velvovik.adapters.applovin.demand

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.api.MediationListener
import com.velvovik.internal.content.AdRequest2
import com.cleversolutions.ads.AdStatus

class RewardedAd2 : AppLovinDemandAd(),
    AppLovinAdRewardListener,
    AppLovinAdVideoPlaybackListener {

    private var rewardedAd: AppLovinIncentivizedInterstitial? = null
    /**
     * Holds the last completion flag from videoPlaybackEnded; it is reset to false on each show so
     * that an earlier completion cannot grant a reward.
     */
    private var videoCompleted = false

    override fun userRewardVerified(ad: AppLovinAd?, response: Map<String, String>?) {
    }

    override fun userOverQuota(ad: AppLovinAd?, response: Map<String, String>?) {
    }

    override fun userRewardRejected(ad: AppLovinAd?, response: Map<String, String>?) {
    }

    override fun validationRequestFailed(ad: AppLovinAd?, responseCode: Int) {
    }

    override fun show(listener: MediationListener) {
        val loadedAd = ad
        if (loadedAd == null) {
            listener.onShowFailed(this, AdStatus.NOT_READY)
            return
        }
        val activity = listener.requireActivityFor(this) ?: return
        videoCompleted = false
        val rewardedAd = rewardedAd
        // An instance created by the zone preload in load is reused.
        if (rewardedAd != null) {
            rewardedAd.show(activity, this, this, this, this)
            return
        }
        // Reached only on the bid path, where load delegated to the base token load.
        val newRewardedAd = AppLovinIncentivizedInterstitial(unitId, AppLovinSdk.getInstance(activity))
        this.rewardedAd = newRewardedAd

        newRewardedAd.show(loadedAd, activity, this, this, this, this)
    }

    override fun startOnUi(request: AdRequest2) {
        if (request.bidResponse != null) {
            super.startOnUi(request)
            return
        }

        this.request = request
        val rewardedAd = AppLovinIncentivizedInterstitial(request.unitId, AppLovinSdk.getInstance(request.context))
        this.rewardedAd = rewardedAd
        // This object is the load listener, so preload success or failure arrives through the
        // inherited adReceived and failedToReceiveAd.
        rewardedAd.preload(this)
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
    }

    override fun videoPlaybackEnded(
        ad: AppLovinAd?, percentViewed: Double,
        videoCompleted: Boolean
    ) {
        this.videoCompleted = videoCompleted
    }

    override fun destroy() {
        super.destroy()
        rewardedAd = null
    }

    override fun adHidden(ad: AppLovinAd?) {
        // The reward is reported before super.adHidden sends the dismissal, so the listener sees
        // them in that order.
        if (videoCompleted) listener?.onUserEarnedReward(this)
        super.adHidden(ad)
    }
}
