package com.cleversolutions.ads

/** Told when the user has earned the reward of a shown rewarded ad. */
fun interface OnRewardEarnedListener {
    fun onUserEarnedReward(ad: AdImpression)
}
