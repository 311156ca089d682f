package com.velvovik.mediation.core

/**
 * What an adapter's initialization is given.
 */
interface MediationInitRequest : MediationParameters {
    val validAppID: String?
    val appID: String?
    val bidUnits: Iterable<Any>
    fun isReadyToLoad(): Boolean
    fun onSuccess()
}
