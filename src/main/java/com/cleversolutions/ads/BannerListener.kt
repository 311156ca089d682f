package com.cleversolutions.ads

import com.cleversolutions.ads.android.BannerView2

/** Events of a banner view; every method does nothing unless overridden. */
interface BannerListener {
    fun onAdViewLoaded(view: BannerView2) {}

    fun onAdViewFailed(view: BannerView2, error: AdError) {}

    fun onAdViewClicked(view: BannerView2) {}

    fun onAdViewImpression(view: BannerView2, impression: AdImpression) {}
}
