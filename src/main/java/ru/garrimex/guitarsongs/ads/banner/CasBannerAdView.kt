/*
 * Wraps one SDK BannerView2 as an AdUnit. The view is built once at construction with an adaptive
 * size, no autoload or auto-refresh, and hidden. Its results reach the registered AdUnitListener
 * through the BannerListener callbacks that this object implements. isLoading is set by load and
 * cleared by the loaded or failed callback or by reset.
 */
package ru.garrimex.guitarsongs.ads.banner

import android.view.View
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.BannerListener
import com.cleversolutions.ads.android.BannerView2
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.ads.AdUnitListener
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.platform.toActivity

class CasBannerAdView(
    gsScreen: NamedItem,
    private val analytics: AnalyticsLogger,
    casId: String,
    override val provider: String,
    override val adType: AdType
) : BannerListener, AdUnit {

    private val adView = BannerView2(
        gsScreen.toActivity(),
        casId
    ).apply {
        size = createAdSize(gsScreen)
        // Autoload and refresh are off, so a request is made only by load() and the timing of any
        // repeat is left to the caller.
        isAutoloadEnabled = false
        disableAdRefresh()
        visibility = View.INVISIBLE
        adListener = this@CasBannerAdView
    }

    private var listener: AdUnitListener? = null

    override var isLoading: Boolean = false

    override val isLoaded: Boolean
        get() = adView.isLoaded

    /**
     * Recomputes the adaptive size from the given screen's activity and assigns it only when it
     * differs from the current config, so attaching again to the same screen leaves the view
     * untouched.
     */
    override fun attach(screen: NamedItem) {
        createAdSize(screen).apply {
            if (adView.size != this) {
                adView.size = this
            }
        }
    }

    private fun createAdSize(screen: NamedItem): AdConfig {
        val activity = screen.toActivity()
        val size = AdConfig.adaptiveBanner(activity)
        return size
    }

    /**
     * Loading is marked before the request, so a caller that checks isLoading skips a second
     * request. The screen and keywords are not used.
     */
    override fun load(screen: NamedItem, keywords: String) {
        isLoading = true
        adView.load()
    }

    override fun show(screen: NamedItem) {
    }

    /**
     * Callbacks for any other BannerView2 are logged as warnings and dropped, so state changes
     * only for this view.
     */
    override fun onAdViewLoaded(view: BannerView2) {
        if (adView !== view) {
            analytics.logWarning("CAS.AI $adPrefix", "onAdViewLoaded wrong banner")
            return
        }
        isLoading = false
        listener?.onAdLoaded(this)
    }

    /**
     * A click reaches the listener as onAdClosed, and isLoading stays as it is.
     */
    override fun onAdViewClicked(view: BannerView2) {
        if (adView !== view) {
            analytics.logWarning("CAS.AI $adPrefix", "onAdViewClicked wrong banner")
            return
        }
        listener?.onAdClosed(this)
    }

    /**
     * Clears loading and passes the SDK error code and message on.
     */
    override fun onAdViewFailed(view: BannerView2, error: AdError) {
        if (adView !== view) {
            analytics.logWarning("CAS.AI $adPrefix", "onAdViewFailed wrong banner")
            return
        }
        isLoading = false
        listener?.onAdFailed(this, error.code, error.message)
    }

    override fun destroy() {
        reset()
        adView.destroy()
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
