/*
 * Every method has an empty body, so a subclass overrides only the events it needs and the rest
 * are ignored; the two failure callbacks get the format and status instead of ad info, since no ad
 * content exists then.
 */
package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdStatus

/**
 * Callbacks of a fullscreen ad; override the ones needed.
 */
abstract class ScreenAdContentCallback {
    open fun onAdLoaded(ad: AdContentInfo) {}
    open fun onAdFailedToLoad(format: AdFormat, error: AdStatus) {}
    open fun onAdShowed(ad: AdContentInfo) {}
    open fun onAdFailedToShow(format: AdFormat, error: AdStatus) {}
    open fun onAdOpened(ad: AdContentInfo) {}
    open fun onAdClicked(ad: AdContentInfo) {}
    open fun onAdDismissed(ad: AdContentInfo) {}
}
