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
    fun onAdShown(ad: MediationAd)
    fun onAdImpression(ad: MediationAd)
    fun onAdClicked(ad: MediationAd)
    fun onAdDismissed(ad: MediationAd)
    fun onAdExpiration(ad: MediationAd)
    fun onAdFailed(ad: MediationAd, error: AdStatus)
    fun onUserEarnedReward(ad: MediationAd)
    fun onAdOpened(ad: MediationAd) {}
    fun onAdAvailable(ad: MediationAd) {}
    fun onShowFailed(ad: MediationAd, error: AdStatus) {}
}
