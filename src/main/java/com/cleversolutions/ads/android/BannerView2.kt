package com.cleversolutions.ads.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.BannerListener

/**
 * Banner ad container view. The ad service has no network SDK to load from, so it never holds
 * an ad: a load ends with "not initialized" until the manager of its CAS ID (any manager, for an
 * empty CAS ID) is built, else with "no fill".
 */
open class BannerView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    private val casId: String = ""
) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context, casId: String) : this(context, null, 0, casId)

    var size: AdConfig = AdConfig.BANNER

    var adListener: BannerListener? = null

    /** Loads by itself once attached, unless the loading mode is manual (5). */
    var isAutoloadEnabled: Boolean = AdsDebugConfig.settings.testMode != 5

    /** Seconds between refreshes of a shown ad; 0 turns refresh off. */
    var refreshInterval: Int = AdsDebugConfig.settings.refreshInterval

    val isLoaded: Boolean
        get() = false

    /** Turns off the refresh of the shown ad. */
    fun disableAdRefresh() {
        refreshInterval = 0
    }

    /** The result reaches adListener on the main thread, after load() returns. */
    fun load() {
        val manager = AdsDebugConfig.manager
        val error = if (manager == null || casId.isNotEmpty() && casId != manager.getManagerId())
            AdError.NOT_INITIALIZED else AdError.NO_FILL
        Handler(Looper.getMainLooper()).post { adListener?.onAdViewFailed(this, error) }
    }

    fun destroy() {
        adListener = null
        removeAllViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isAutoloadEnabled) load()
    }
}
