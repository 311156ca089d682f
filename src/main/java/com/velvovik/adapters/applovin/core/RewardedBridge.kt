/*
 * Forwards rewarded ad events to a MaxRewardedAdapterListener and holds back the reward until the
 * ad is dismissed. onUserEarnedReward only sets a flag. onAdDismissed then reports
 * AdapterHelper.defaultReward if the flag is set, followed by the hide event, so a reward always
 * reaches MAX before the hide.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.velvovik.internal.content.AdRequest2
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat

internal class RewardedBridge(
    private val listener: MaxRewardedAdapterListener
) : AdapterBridge(AdFormat.REWARDED) {
    /**
     * Only onUserEarnedReward sets this flag, and only onAdLoaded clears it.
     */
    private var rewarded = false

    override fun onUserEarnedReward(ad: MediationAd) {
        rewarded = true
    }

    override fun onAdDismissed(ad: MediationAd) {
        if (rewarded) listener.onUserRewarded(AdapterHelper.defaultReward)
        listener.onRewardedAdHidden()
    }

    override fun onAdClicked(ad: MediationAd) {
        listener.onRewardedAdClicked()
    }

    override fun onAdShown(ad: MediationAd) {
        listener.onRewardedAdDisplayed(createBundle(ad))
    }

    override fun onLoadFailed(error: MaxAdapterError) {
        listener.onRewardedAdLoadFailed(error)
    }

    override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        super.onAdLoaded(request, ad)
        // Cleared on every load, so a reward earned in an earlier ad is not reported for this one.
        rewarded = false
        listener.onRewardedAdLoaded(createBundle(ad))
    }

    override fun onShowFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener.onRewardedAdDisplayFailed(error, extraInfo)
    }
}
