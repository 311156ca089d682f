/*
 * Placeholder mediation adapter that carries an initialization error from the moment it is
 * created, does nothing when asked to initialize, and throws ClassNotFoundException instead of
 * giving an activity class.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationInitRequest
import com.cleversolutions.ads.AdStatus

internal object InvalidAdapter : MediationAdapter() {

    init {
        config.initError = AdStatus(0, "Adapter is not valid")
    }

    override fun getAdapterVersion(): String = "1.0.0.0"

    override fun getSDKVersion(): String = "1.0.0"

    @Throws(ClassNotFoundException::class)
    override fun getActivityClass(): Class<*> {
        throw ClassNotFoundException()
    }

    override fun initAds(request: MediationInitRequest) {
        // Nothing for invalid adapter
    }
}
