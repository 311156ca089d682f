/*
 * Stands in for a real banner: a blank view 50 dp tall across the full width, reported as loaded
 * at once, with no request made.
 */
package ru.garrimex.guitarsongs.ads.banner

import android.view.View
import android.view.ViewGroup
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.ads.AdUnitListener
import ru.garrimex.guitarsongs.core.utils.dpToPx
import ru.garrimex.platform.toActivity

class PlaceholderBannerAdView : AdUnit {
    override fun attach(screen: NamedItem) {
        // The view is created on the first attach only; later screens reuse it.
        if (view == null) {
            val activity = screen.toActivity()
            view = View(activity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dpToPx(50f).toInt())
            }
        }
    }

    override var view: Any? = null
        private set
    private var listener: AdUnitListener? = null

    override val provider: String = "ddm"

    override val adType: AdType = AdType.NoAd

    /**
     * Success is reported synchronously inside load, so the caller gets onAdLoaded before load
     * returns.
     */
    override fun load(screen: NamedItem, keywords: String) {
        listener?.onAdLoaded(this)
    }

    override fun show(screen: NamedItem) {
    }

    override fun setListener(listener: AdUnitListener?) {
        this.listener = listener
    }

    override val isLoaded: Boolean = true

    override val isLoading: Boolean = false

    override fun destroy() {}

    override fun reset() {}
}
