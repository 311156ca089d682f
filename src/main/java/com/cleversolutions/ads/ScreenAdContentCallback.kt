package com.cleversolutions.ads

/** Events of a fullscreen ad; every method does nothing unless overridden. */
abstract class ScreenAdContentCallback {
    open fun onAdLoaded(ad: AdImpression) {}

    open fun onAdFailedToLoad(format: AdType, error: AdError) {}

    open fun onAdShowed(ad: AdImpression) {}

    open fun onAdFailedToShow(format: AdType, error: AdError) {}

    open fun onAdClicked(ad: AdImpression) {}

    open fun onAdDismissed(ad: AdImpression) {}
}
