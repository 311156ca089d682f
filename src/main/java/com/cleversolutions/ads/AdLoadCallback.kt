package com.cleversolutions.ads

/** Told when an interstitial or rewarded ad has loaded or failed to load. */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)

    fun onAdFailedToLoad(type: AdType, error: String?)
}
