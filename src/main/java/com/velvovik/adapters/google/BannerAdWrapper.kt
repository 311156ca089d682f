/*
 * Exposes a loaded AdView as a banner mediation ad, and createView returns that same view on every
 * call.
 */
package com.velvovik.adapters.google

import android.view.View
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BannerMediationAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MultiImageAdRequest
import com.velvovik.sdk.base.MainExecutor
import com.google.android.gms.ads.AdView

internal class BannerAdWrapper(private val adView: AdView) : MediationAd(), BannerMediationAd {

    override fun createView(request: MultiImageAdRequest, listener: MediationListener): View {
        return adView
    }

    override fun destroy() {
        super.destroy()
        // Destruction runs on the main executor. The view's listener is read before
        // adView.destroy(), and afterwards its wrapper is destroyed when that listener is a
        // GoogleAdListener.
        MainExecutor.post {
            adView.adListener.let { listener ->
                val adListener = if (listener is GoogleAdListener) {
                    listener
                } else null
                adView.destroy()
                adListener?.wrapper?.destroyAd()
            }
        }
    }
}
