/*
 * Counts the seconds that a loaded banner is at least half on screen and asks its BannerContent to
 * load a new ad once the refresh interval is reached. resumeRefresh starts a one-second tick, and
 * run then repeats it, ending the chain when the banner is gone or loading. pause clears the
 * shared refreshScheduled flag and the pending tick. The flag makes sure only one tick chain runs.
 * elapsedSec is kept between pauses, so a resumed count continues where it stopped.
 */
package com.velvovik.internal.content.banner

import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View
import com.velvovik.internal.WeakAdapterHolder
import com.velvovik.sdk.base.MainExecutor
import com.velvovik.sdk.base.RefreshableAd
import com.cleversolutions.ads.android.AdsDebugConfig
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class AutoRefresher(
    renderer: BannerContent
) : RefreshableAd {

    /**
     * Visible seconds counted toward the next refresh. BannerContent resets it to 0 when a new ad
     * is shown or a load fails.
     */
    @Volatile
    var elapsedSec = 0

    /**
     * Used for every tick after the first and dropped in pause, so setHandler must be called again
     * before a later resume can keep repeating.
     */
    private var handler: Handler? = null
    /**
     * The banner is held weakly so the refresher does not keep it alive; run stops the chain once
     * the reference comes back null.
     */
    private val rendererRef = WeakAdapterHolder(WeakReference(renderer))
    private val refreshScheduled = AtomicBoolean(false)

    override val isRefreshScheduled: Boolean
        get() = refreshScheduled.get()

    override fun setHandler(handler: Handler) {
        this.handler = handler
    }

    fun resumeRefresh(renderer: BannerContent) {
        // Resumes only when an ad is present and neither loaded nor loading.
        if (renderer.currentAd == null
            || renderer.loaded
            || renderer.loading) {
            return
        }

        // A negative interval means "use the default from the debug settings".
        val intervalSec = if (renderer.refreshIntervalSec < 0) {
            AdsDebugConfig.settings.defaultRefreshSec()
        } else renderer.refreshIntervalSec

        // An interval below 1 turns refresh off. A count already past the interval also blocks
        // resuming; a count equal to it still resumes.
        if (intervalSec < 1 || intervalSec < elapsedSec) return

        // getAndSet lets only the first caller post a tick, so repeated resumes never start two
        // chains.
        if (!refreshScheduled.getAndSet(true)) {
            if (AdsDebugConfig.settings.debugMode)
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    "${renderer.logTag}: Refresh ad resumed from $elapsedSec sec"
                )

            MainExecutor.postDelayed(1000, this)
        }
    }

    override fun run() {
        // A tick posted before pause exits here without reposting.
        if (!refreshScheduled.get()) return

        val renderer = rendererRef.reference?.get() as BannerContent?
        val view: View? = renderer?.adContainer
        if (renderer == null
            || view == null
            || renderer.loading) {
            refreshScheduled.set(false)
            return
        }

        // Count only the seconds while more than half of the banner is visible
        if (view.visibility == View.VISIBLE) {
            val rect = Rect()
            if (view.getLocalVisibleRect(rect)
                && rect.width() > view.width / 2 && rect.height() > view.height / 2
            ) {
                // Example: for a 320x50 banner, the visible rect must be wider than 160 and taller
                // than 25 for the second to count.
                elapsedSec++

                val intervalSec = if (renderer.refreshIntervalSec < 0) {
                    AdsDebugConfig.settings.defaultRefreshSec()
                } else renderer.refreshIntervalSec
                // With an interval of 30, the 30th counted second matches 1..30. The flag is
                // cleared before loadAd so this tick does not repost, and the count restarts at 0.
                if (intervalSec in 1..elapsedSec) {
                    refreshScheduled.set(false)
                    if (AdsDebugConfig.settings.debugMode)
                        Log.println(
                            Log.VERBOSE, "CAS.AI",
                            "${renderer.logTag}: Refresh ad after $elapsedSec sec"
                        )
                    elapsedSec = 0
                    renderer.loadAd(null, 2)
                }
            }
        }
        // The tick repeats every second while the refresh stays scheduled.
        if (refreshScheduled.get()) handler?.postDelayed(this, 1000)
    }

    override fun pause() {
        // Only a scheduled refresh logs and removes callbacks; pausing twice does nothing the
        // second time.
        if (refreshScheduled.getAndSet(false)) {
            (rendererRef.reference?.get() as BannerContent?)?.let {
                if (AdsDebugConfig.settings.debugMode)
                    Log.println(Log.VERBOSE, "CAS.AI", "${it.logTag}: Refresh ad paused after $elapsedSec sec")
            }
            handler?.removeCallbacks(this)
            handler = null
        }
    }
}
