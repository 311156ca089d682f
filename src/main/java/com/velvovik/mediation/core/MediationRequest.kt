package com.velvovik.mediation.core

/**
 * A load request as adapters see it.
 */
interface MediationRequest : AdLoadListener2 {
    var unitId: String
}
