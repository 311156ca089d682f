package com.velvovik.mediation.core

/**
 * Work an adapter returns for one load; it may also be a MediationAd, a BackgroundLoadWork or a UiLoadWork.
 */
interface AdLoadWork
