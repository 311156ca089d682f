package com.velvovik.mediation.core

/**
 * Marks a slot result that stands in for an ad and cannot be shown.
 */
interface PlaceholderAd
