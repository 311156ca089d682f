package com.velvovik.mediation

/**
 * Extra information of one adapter load.
 */
interface MediationLoadInfo
