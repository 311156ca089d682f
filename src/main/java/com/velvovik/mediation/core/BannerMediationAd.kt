package com.velvovik.mediation.core

import android.view.View
import com.velvovik.mediation.api.MediationListener

/**
 * A loaded ad shown in a view.
 */
interface BannerMediationAd {
    fun createView(request: MultiImageAdRequest, listener: MediationListener): View
}
