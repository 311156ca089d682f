package com.velvovik.mediation.core

/**
 * Result of a bid, kept by the loader until its content is loaded.
 */
interface BidResult
