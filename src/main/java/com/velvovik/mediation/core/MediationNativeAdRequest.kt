package com.velvovik.mediation.core

/**
 * Request of a native ad.
 */
interface MediationNativeAdRequest : MultiImageAdRequest
