package com.velvovik.mediation.core

/**
 * Request of a native ad, with the display options asked of the network.
 */
interface MediationNativeAdRequest : MultiImageAdRequest {
    /** Corner of the AdChoices icon, in the networks' numbering (1 is top right). */
    var adChoicesPlacement: Int

    /** Whether video starts muted. */
    var muted: Boolean
}
