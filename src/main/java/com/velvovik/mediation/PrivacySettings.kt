package com.velvovik.mediation

/**
 * Privacy choices of the user, passed to the networks.
 */
interface PrivacySettings
