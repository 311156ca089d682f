package com.velvovik.internal.content

import com.velvovik.mediation.core.MediationAd
import java.lang.ref.WeakReference

/**
 * Delivers a loaded ad to its loader after the remaining wait; the loader is held weakly.
 */
internal class LoadedTask(
    private val loaderRef: WeakReference<AdLoader2>,
    private val ad: MediationAd
) : Runnable {
    override fun run() {
        val loader = loaderRef.get() ?: return
        loader.loadTask = null
        // The ad is handed over, so the loader may load again.
        loader.loaded = false
        loader.onAdReady(ad)
    }
}
