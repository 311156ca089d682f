package com.velvovik.mediation.core

/**
 * Marks an ad shown only once, destroyed before a new one is loaded.
 */
interface DirectMediationAd
