/*
 * Wraps a loaded Google app open ad as a full-screen mediation ad and shows it with a new
 * FullScreenListener, which forwards show, click, impression and revenue callbacks along with the
 * tracker. setTracker has to run before show, because the listener captures the tracker when it is
 * created. destroy detaches the content callback and releases the tracker.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.google.android.gms.ads.appopen.AppOpenAd

internal class AppOpenAdWrapper(private val appOpenAd: AppOpenAd) : MediationAd(), FullScreenAd {

    private var tracker: AdBridge? = null

    override fun show(listener: MediationListener) {
        // Without an activity nothing is shown.
        val activity = listener.requireActivityFor(this) ?: return
        val fullScreenListener = FullScreenListener(this, tracker)
        appOpenAd.fullScreenContentCallback = fullScreenListener
        appOpenAd.onPaidEventListener = fullScreenListener
        appOpenAd.setImmersiveMode(true)
        appOpenAd.show(activity)
    }

    fun setTracker(tracker: AdBridge?) {
        this.tracker = tracker
    }

    override fun destroy() {
        super.destroy()
        appOpenAd.fullScreenContentCallback = null
        tracker?.destroyAd()
        tracker = null
    }
}
