package com.velvovik.mediation.core

/**
 * Request of a rewarded ad.
 */
interface MediationRewardedAdRequest : MediationScreenAdRequest
