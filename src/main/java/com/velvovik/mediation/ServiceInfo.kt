package com.velvovik.mediation

/**
 * Information about the mediation service, passed to the networks.
 */
interface ServiceInfo
