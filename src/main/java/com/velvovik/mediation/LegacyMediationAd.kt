package com.velvovik.mediation

/**
 * Marks an ad of the older adapter API, which is loaded once per view.
 */
interface LegacyMediationAd
