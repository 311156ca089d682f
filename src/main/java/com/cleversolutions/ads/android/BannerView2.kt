package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.BannerListener
import com.velvovik.internal.content.banner.BannerContent

/**
 * Banner ad container view. Loading, display and refresh are done by its BannerContent.
 */
open class BannerView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    casId: String = ""
) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context, casId: String) : this(context, null, 0, casId)

    internal val content = BannerContent(context, this, casId, attrs, defStyle)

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

    var isAutoloadEnabled: Boolean
        get() = content.autoReload
        set(value) = content.updateAutoReload(value)

    val isLoaded: Boolean
        get() = content.isAdLoaded

    /** Turns off the refresh of the shown ad. */
    fun disableAdRefresh() {
        content.refreshIntervalSec = 0
    }

    fun load() {
        content.loadAd(context, 0)
    }

    fun destroy() {
        content.onDeactivated(true)
    }
}
