/*
 * Drives one interstitial at a time. attach() records the screen and calls tryPreload. tryPreload
 * picks a provider by the rotation index and builds a loader, or starts the network's
 * initialization and waits for networkListener. The loader's callbacks come back to this class. A
 * failure or a dismissal destroys the loader and moves the index on, so the next preload uses the
 * next provider.
 */
package ru.garrimex.guitarsongs.ads.interstitial

import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdListener2
import ru.garrimex.guitarsongs.core.ads.AdsHost
import ru.garrimex.guitarsongs.core.ads.InterstitialAd2
import ru.garrimex.guitarsongs.core.ads.InterstitialAdListener2
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logAdClick
import ru.garrimex.guitarsongs.core.analytics.logAdLoadFailed
import ru.garrimex.guitarsongs.core.analytics.logAdReady
import ru.garrimex.guitarsongs.core.analytics.logAdRequest
import ru.garrimex.guitarsongs.core.analytics.logAdShowFailed
import ru.garrimex.guitarsongs.core.analytics.logAdShown
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.TimerFactory
import ru.garrimex.guitarsongs.core.ads.AdLoader2 as NetworkLoader

/**
 * The one interstitial AdManager keeps: rotates through the registered providers like
 * RewardedAdManager and keeps at most one loader, preloaded for the attached screen.
 * load() shows a ready interstitial and reports whether it did. A loader requests its ad in show()
 * and puts a loaded one on screen in setHost() (see YandexInterstitialAd).
 */
class AdLoader2(
    private val gsContext: DeviceEnvironment,
    private val timerFactory: TimerFactory,
    private val appPreferences: Settings,
    private val analytics: AnalyticsLogger
) : InterstitialAd2, AdListener2 {

    /**
     * Providers in registration order; the rotation takes index modulo this list's size.
     */
    private val factories = ArrayList<InterstitialAdProvider>()
    /**
     * Null between releaseLoader and the next successful createLoader.
     */
    private var currentLoader: NetworkLoader? = null
    private var listener: InterstitialAdListener2? = null
    private var screen: NamedItem? = null
    /**
     * Restored from settings at construction and written back on every release, so the rotation
     * carries on across launches.
     */
    private var factoryIndex = appPreferences.lastRewardedFactoryNum

    private val networkListener = object : AdNetwork.InitCallback {
        override fun onInitialized(network: AdNetwork) {
            tryPreload()
        }
    }

    /**
     * The loader is released first, which advances and saves the index. After the list is cleared,
     * tryPreload returns early until a provider is added again.
     */
    fun reset() {
        releaseLoader()
        factories.clear()
    }

    fun addFactory(factory: InterstitialAdProvider) {
        factories.add(factory)
    }

    fun getFactoryCount(): Int = factories.size

    fun tryPreload() {
        val screen = screen ?: return
        // This check must come before createLoader, which takes the index modulo the list size and
        // would divide by zero on an empty list.
        if (factories.isEmpty()) return
        val loader = currentLoader ?: createLoader(screen) ?: return
        // A loader that is already loaded or still loading is left alone, so the same ad is not
        // requested twice.
        if (!loader.isLoaded() && !loader.isLoading()) {
            analytics.logAdRequest(loader.provider, TAG)
            loader.show(screen)
        }
    }

    private fun createLoader(screen: NamedItem): NetworkLoader? {
        // Example: with three providers and index 7, 7 % 3 = 1 selects the second provider.
        val factory = factories[factoryIndex % factories.size]
        val adNetwork = factory.adNetwork
        if (!adNetwork.isInitialized()) {
            // The rotation stays on this provider; networkListener preloads once it is ready.
            adNetwork.initialize(networkListener)
            adNetwork.setTarget(screen)
            return null
        }
        return factory.createInterstitialAd(gsContext, timerFactory).also {
            it.setListener(this)
            it.attach(screen)
            currentLoader = it
        }
    }

    /**
     * The next loader comes from the next provider in the rotation.
     */
    private fun releaseLoader() {
        val loader = currentLoader ?: return
        currentLoader = null
        loader.destroy()
        // Example: with three providers, moving the index from 4 to 5 moves the choice from the
        // second provider to the third.
        factoryIndex++
        appPreferences.lastRewardedFactoryNum = factoryIndex
    }

    override fun load(host: NamedItem): Boolean {
        val loader = currentLoader
        // A missing, unloaded or non-AdsHost case reports false and starts a preload, so a later
        // call may succeed.
        if (loader == null || !loader.isLoaded() || host !is AdsHost) {
            tryPreload()
            return false
        }
        // The loader stays current after setHost; it is released only when the ad is dismissed or
        // fails to show.
        return loader.setHost(host)
    }

    /**
     * Requests an ad for the screen when none is loaded or loading.
     */
    override fun show(host: NamedItem) {
        // Unlike tryPreload, this never builds a loader and logs no request event.
        val loader = currentLoader ?: return
        if (!loader.isLoaded() && !loader.isLoading()) loader.show(host)
    }

    override fun isReady(): Boolean = currentLoader?.isReady() ?: false

    override fun attach(host: NamedItem) {
        screen = host
        currentLoader?.attach(host)
        tryPreload()
    }

    override fun isLoading(): Boolean = currentLoader?.isLoading() ?: false

    override fun setListener(listener: InterstitialAdListener2?) {
        this.listener = listener
    }

    override fun onLoaded(loader: NetworkLoader) {
        analytics.logAdReady(loader.provider, TAG)
    }

    override fun onLoadFailed(loader: NetworkLoader, code: Int, lastCodeText: String) {
        analytics.logAdLoadFailed(loader.provider, TAG, "$code, $lastCodeText")
        // There is no immediate retry; the next attach, load or dismissal preloads from the next
        // provider.
        releaseLoader()
    }

    override fun onShown(loader: NetworkLoader) {
        analytics.logAdShown(loader.provider, TAG)
        listener?.onInterstitialAdOpened()
    }

    override fun onShowFailed(loader: NetworkLoader, code: Int, errorText: String) {
        analytics.logAdShowFailed(loader.provider, TAG, "$code, $errorText")
        releaseLoader()
    }

    override fun onRevenue(loader: NetworkLoader, stat: AdListener2.AdStat) {}

    override fun onClicked(loader: NetworkLoader) {
        analytics.logAdClick(loader.provider, TAG)
        // AdsInteractor counts clicks in its onAdDismissed.
        listener?.onAdDismissed()
    }

    override fun onDismissed(loader: NetworkLoader) {
        // The loader is released before tryPreload, so the preload builds a fresh loader from the
        // next provider rather than reusing the shown one.
        releaseLoader()
        listener?.onInterstitialAdClosed()
        tryPreload()
    }

    companion object {
        private const val TAG = "int"
    }
}
