package ru.garrimex.guitarsongs.ads.banner

import android.view.View
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.ads.AdUnitListener
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.platform.toActivity

/**
 * Callbacks from any banner other than its own adView are logged as warnings and ignored.
 */
class CasBannerAdView(
    gsScreen: NamedItem,
    private val analytics: AnalyticsLogger,
    casId: String,
    override val provider: String,
    override val adType: AdType
) : com.cleversolutions.ads.g, AdUnit {

    private val adView = com.cleversolutions.ads.android.b(
        gsScreen.toActivity(),
        casId
    ).apply {
        size = createAdSize(gsScreen)
        // Autoload is turned off, so requests are made from load().
        isAutoloadEnabled = false
        b()
        visibility = View.INVISIBLE
        adListener = this@CasBannerAdView
    }

    private var listener: AdUnitListener? = null

    /**
     * Set by load() and cleared when the banner reports loaded or failed, or on reset. PageCache
     * skips a new request while it is true.
     */
    override var isLoading: Boolean = false

    override val isLoaded: Boolean
        get() = adView.c()

    override fun attach(screen: NamedItem) {
        createAdSize(screen).apply {
            // The size is reassigned only when the screen's size differs from the current one.
            if (adView.size != this) {
                adView.size = this
            }
        }
    }

    private fun createAdSize(screen: NamedItem): com.cleversolutions.ads.d {
        val activity = screen.toActivity()
        val size = com.cleversolutions.ads.d.c(activity)
        return size
    }

    override fun load(screen: NamedItem, keywords: String) {
        isLoading = true
        adView.d()
    }

    override fun show(screen: NamedItem) {
    }

    override fun b(view: com.cleversolutions.ads.android.b) {
        if (adView !== view) {
            analytics.logWarning("CAS.AI $adPrefix", "onAdViewLoaded wrong banner")
            return
        }
        isLoading = false
        listener?.onAdLoaded(this)
    }

    override fun e(view: com.cleversolutions.ads.android.b) {
        if (adView !== view) {
            analytics.logWarning("CAS.AI $adPrefix", "onAdViewClicked wrong banner")
            return
        }
        // Forwarded as onAdClosed, which PageCache logs as an ad click.
        listener?.onAdClosed(this)
    }

    override fun f(view: com.cleversolutions.ads.android.b, error: com.cleversolutions.ads.b) {
        if (adView !== view) {
            analytics.logWarning("CAS.AI $adPrefix", "onAdViewFailed wrong banner")
            return
        }
        isLoading = false
        listener?.onAdFailed(this, error.a(), error.b())
    }

    override fun destroy() {
        reset()
        adView.a()
    }

    override fun setListener(listener: AdUnitListener?) {
        this.listener = listener
    }

    override val view: Any?
        get() = adView

    override fun reset() {
        isLoading = false
    }

    companion object {
        const val adPrefix = "sbn"
    }
}
