/*
 * Extends MediationParameters, so an adapter reads the unit's parameters, the app's context,
 * privacy and debug state, and reports failures through one object.
 */
package com.velvovik.mediation.core

import android.app.Activity
import android.app.Application
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.PrivacySettings
import com.velvovik.mediation.ServiceInfo
import com.cleversolutions.ads.AdStatus

/**
 * What a network adapter may use of a load request and how it reports the result.
 */
interface AdLoadListener2 : MediationParameters {
    val logTag: String
    val casId: String
    val context: Application
    val contextService: ContextService
    val serviceInfo: ServiceInfo
    val privacy: PrivacySettings
    val isDebugMode: Boolean
    /**
     * Both activity methods return nullable values, so an adapter must handle having no activity.
     */
    fun currentActivity(): Activity?
    fun requireActivity(): Activity?
    fun onLoadFailed(error: AdStatus)
    fun onFailure(error: AdStatus)
    fun asBannerRequest(): MediationBannerAdRequest
    fun asScreenRequest(): MediationScreenAdRequest
    fun asNativeRequest(): MediationNativeAdRequest
}
