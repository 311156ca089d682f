/*
 * Manages the activity's ad container for the MainAdsView callbacks: showAd takes a unit's view
 * out of the container, or with null empties and hides it, while hideAd moves a unit's view into
 * the container and makes the container visible. Whenever the container's visibility changes, the
 * shared applications insets chain is reset and insets are requested again so its padding is
 * recomputed. The container is looked up once, lazily; when the layout has no such view every call
 * returns early, and isAdReady then answers false.
 */
package ru.garrimex.guitarsongs.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainAdsView
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.platform.isLandscape

abstract class AdActivity : TaskActivity(), MainAdsView {

    /**
     * Computed once per instance, on first read, from the orientation at that moment.
     */
    override val adType: AdType by lazyValue {
        if (resources.isLandscape()) AdType.LandscapeBanner
        else AdType.SmallBanner
    }

    private val adsAllowed by lazyValue { settingsModel.shouldUseStrictAdShowMode }

    /**
     * Inset padding is attached only the first time the container is found; the value stays null
     * when the layout lacks the id.
     */
    private val adContainer:ViewGroup? by lazyValue {
        findViewById<ViewGroup>(ViewIds.adContainer)?.also { vg ->
            vg.applySystemInsetsPadding(false, true, InsetsApplied())
        }
    }

    override fun showAd(adView: AdUnit?) {

        analyticsLogger.logger.info("aa:: hab, $adView, avg = $adContainer")

        val group = adContainer ?: return

        // With a unit, only its view is detached and the container keeps its current visibility.
        if (adView != null) group.removeView(adView.view as View)
        else {
            group.removeAllViews()
            group.visibility = View.GONE
            // The chain is reset before requestInsets so the next inset pass starts from a fresh
            // chain for the changed layout.
            applications.resetChain()

            group.requestInsets()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenController.session.open()
    }


    override fun hideAd(adView: AdUnit) {
        analyticsLogger.logger.info("aa:: sab, $adView, avg = $adContainer")

        val group = adContainer ?: return
        val view = adView.view as? View?:return

        val parent = view.parent
        // A view already inside the container is left alone; a view held by another parent is
        // detached first, since addView throws for a view that still has a parent.
        if (parent != group) {
            if (parent is ViewGroup) {
                parent.removeView(view)
                analyticsLogger.logWarning("initAdView", "parent!=null")
            }
            group.addView(view)
            view.visibility = View.VISIBLE
        }

        // Only the hidden-to-visible transition resets the chain, so repeated calls while visible
        // do no inset work.
        if (group.visibility != View.VISIBLE) {
            group.visibility = View.VISIBLE
            applications.resetChain()

            group.requestInsets()
        }

    }

    override fun isAdReady(): Boolean {
        analyticsLogger.logger.info("aa:: iav, avg = $adContainer")
        val group = adContainer ?: return false
        // Any leftover first child is removed and logged; the result is true whenever the
        // container exists, with or without such a child.
        val view = group.getChildAt(0)
        if (view != null) {
            analyticsLogger.logWarning("initAdView", "view!=null")
            group.removeView(view)
        }
        return true
    }
}
