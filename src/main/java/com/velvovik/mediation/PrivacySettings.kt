package com.velvovik.mediation

/**
 * Privacy choices of the user, passed to the networks.
 */
interface PrivacySettings {
    /** The user's consent for the network, or null when unknown. */
    fun getConsent(networkId: Int): Boolean?

    /** Whether the user opted out of the sale of data (CCPA), or null when unknown. */
    val dataSaleOptOut: Boolean?
}
