package com.velvovik.internal.content.screen

import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus

/**
 * Fails a fullscreen show that has not been reported as shown within the break delay.
 */
internal object ScreenAdTimeout {
    fun schedule(delayMs: Int, errorCode: Int, screenAd: ScreenAd) {
        ScreenAd.timeoutTask?.cancel()
        ScreenAd.timeoutTask = MainExecutor.postDelayed(delayMs) {
            ScreenAd.timeoutTask = null
            val ad = screenAd.currentAd ?: return@postDelayed
            screenAd.onShowFailed(ad, AdStatus(errorCode))
        }
    }
}
