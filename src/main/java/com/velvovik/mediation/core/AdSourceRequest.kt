package com.velvovik.mediation.core

/**
 * Bid values of a request.
 */
interface AdSourceRequest {
    var bidPrice: Double
    var bidResponse: String?
}
