package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.BannerListener
import com.velvovik.internal.content.banner.BannerContent

/**
 * Banner ad container view of a CAS ID (the last built manager's for an empty one). The mediation
 * loads its ads through BannerContent, which shows each loaded ad's view in this container and
 * tells adListener.
 */
open class BannerView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    casId: String = ""
) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context, casId: String) : this(context, null, 0, casId)

    private val content = BannerContent(context, this, casId, attrs, defStyle)

    var size: AdConfig
        get() = content.adSize
        set(value) {
            content.adSize = value
        }

    var adListener: BannerListener?
        get() = content.adListener
        set(value) {
            content.adListener = value
        }

    /** Loads by itself once attached and after a failure, unless the loading mode is manual (5). */
    var isAutoloadEnabled: Boolean
        get() = content.autoReload
        set(value) = content.updateAutoReload(value)

    /** Seconds between refreshes of a shown ad; 0 turns refresh off, below 0 takes the default. */
    var refreshInterval: Int
        get() = content.refreshIntervalSec
        set(value) {
            content.refreshIntervalSec = value
        }

    val isLoaded: Boolean
        get() = content.currentAd != null

    /** Turns off the refresh of the shown ad. */
    fun disableAdRefresh() {
        refreshInterval = 0
    }

    /** The result reaches adListener on the main thread, after load() returns. */
    fun load() {
        content.loadAd(context, 0)
    }

    fun destroy() {
        content.adListener = null
        content.updateAutoReload(false)
        content.clearCurrentAd(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isAutoloadEnabled && !isLoaded) load()
    }
}
