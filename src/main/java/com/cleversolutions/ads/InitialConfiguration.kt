package com.cleversolutions.ads

/**
 * Result of a manager's initialisation. error is null on success.
 */
class InitialConfiguration(
    val error: String?,
    val manager: AdManager,
    val countryCode: String?,
    val isConsentRequired: Boolean,
    val consentFlowStatus: Int
)
