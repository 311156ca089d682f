package com.velvovik.mediation.core

/**
 * Request of an interstitial ad.
 */
interface MediationInterstitialAdRequest : MediationScreenAdRequest
