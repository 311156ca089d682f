package com.velvovik.mediation.core

/**
 * Request of an app open ad.
 */
interface MediationAppOpenAdRequest : MediationScreenAdRequest
