package com.velvovik.mediation.api

import android.app.Activity
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdStatus

/**
 * Events of a loaded ad, from its network to the mediation.
 */
interface MediationListener {
    val logTag: String
    fun getContextService(): ContextService
    fun requireActivityFor(ad: MediationAd): Activity?
    fun onAdShown(ad: MediationAd) {}
    fun onAdImpression(ad: MediationAd)
    fun onAdClicked(ad: MediationAd)
    fun onAdDismissed(ad: MediationAd)
    fun onAdExpiration(ad: MediationAd) {}
    /** A loaded or shown ad failed; a listener without its own handling takes it as a show failure. */
    fun onAdFailed(ad: MediationAd, error: AdStatus) = onShowFailed(ad, error)
    fun onUserEarnedReward(ad: MediationAd)
    fun onAdOpened(ad: MediationAd) {}
    fun onAdAvailable(ad: MediationAd) {}
    fun onShowFailed(ad: MediationAd, error: AdStatus) {}
}
