package com.velvovik.mediation.core

/**
 * Request of a banner ad.
 */
interface MediationBannerAdRequest : MultiImageAdRequest
