/*
 * Holds process-wide ad state: one banner loader per ad type, one interstitial loader and one
 * rewarded loader, each created on first request and filled with provider factories. initialize
 * turns the settings priority list into ordered banner, interstitial and rewarded provider lists,
 * then reconfigures loaders already created, so loaders may be requested before or after it. Until
 * then, banner and interstitial loaders get one fallback factory over a dummy network, and the
 * rewarded loader gets none.
 */
package ru.garrimex.guitarsongs.ads

import ru.garrimex.guitarsongs.ads.banner.BannerAdProvider
import ru.garrimex.guitarsongs.ads.banner.PageCache
import ru.garrimex.guitarsongs.ads.banner.SimpleBannerFactory
import ru.garrimex.guitarsongs.ads.interstitial.AdLoader2
import ru.garrimex.guitarsongs.ads.interstitial.InterstitialAdProvider
import ru.garrimex.guitarsongs.ads.interstitial.DefaultInterstitialAdFactory
import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.ads.network.DummyAdNetwork
import ru.garrimex.guitarsongs.ads.rewarded.RewardedAdManager
import ru.garrimex.guitarsongs.ads.rewarded.RewardedAdProvider
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdBanner
import ru.garrimex.guitarsongs.core.ads.AdSdk
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.InterstitialAd2
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.TimerFactory

object AdManager {
    private const val TAG = "AINTI"
    private var initialized = false
    /**
     * Filled lazily by getBannerAd; initialize runs setup again on every entry.
     */
    private val bannerManagers: MutableMap<AdType, PageCache> = mutableMapOf()
    /**
     * Null until the first getInterstitialAd call; the rewarded field below works the same way.
     */
    private var interstitialManager: AdLoader2? = null
    private var rewardedManager: RewardedAdManager? = null

    /**
     * Networks kept by initialize; setTestMode reaches only these.
     */
    private val initializedNetworks: MutableList<AdNetwork> = mutableListOf()

    /**
     * Provider lists in priority order, replaced by initialize and empty before it.
     */
    private val bannerFactories: MutableList<BannerAdProvider> = mutableListOf()
    private val interstitialFactories: MutableList<InterstitialAdProvider> = mutableListOf()
    private val rewardedFactories: MutableList<RewardedAdProvider> = mutableListOf()

    private val fallbackNetwork: AdNetwork = DummyAdNetwork()

    fun getBannerAd(
        gsContext: DeviceEnvironment,
        analytics: AnalyticsLogger,
        timerFactory: TimerFactory,
        adType: AdType,
        keywords: String
    ): AdBanner {
        // A cached loader is returned as is, so the context, keywords and other arguments of later
        // calls with the same ad type are ignored; a new one is set up, which starts a load,
        // before being cached.
        val bannerAdManager = bannerManagers[adType] ?: PageCache(
            gsContext,
            timerFactory,
            analytics,
            adType,
            keywords
        ).apply {
            setupBannerManager(this)
            bannerManagers[adType] = this
        }
        return bannerAdManager
    }

    fun getInterstitialAd(
        gsContext: DeviceEnvironment,
        analytics: AnalyticsLogger,
        appPreferences: Settings,
        timerFactory: TimerFactory
    ): InterstitialAd2 {
        // Same caching as for banners: the first call's arguments fix the shared loader.
        val loader = interstitialManager ?: AdLoader2(
            gsContext,
            timerFactory,
            appPreferences,
            analytics
        ).apply {
            setupInterstitialManager(this)
            interstitialManager = this
        }
        return loader
    }

    fun getRewardedAd(
        gsContext: DeviceEnvironment,
        analytics: AnalyticsLogger,
        appPreferences: Settings,
        timerFactory: TimerFactory
    ): AdSdk {
        val loader = rewardedManager ?: RewardedAdManager(
            gsContext,
            timerFactory,
            analytics,
            appPreferences
        ).apply {
            setupRewardedManager(this)
            rewardedManager = this
        }
        return loader
    }

    private fun setupBannerManager(manager: PageCache) {
        manager.reset()
        bannerFactories.forEach {
            manager.addFactory(it)
        }
        // Zero factories happens before initialize, or when no accepted network has a 'B' entry;
        // the dummy-network factory keeps the loader from having no factory at all.
        if (manager.factoryCount == 0) {
            manager.addFactory(SimpleBannerFactory(fallbackNetwork))
        }
        manager.tryLoadAd()
    }

    private fun setupInterstitialManager(manager: AdLoader2) {
        manager.reset()
        interstitialFactories.forEach {
            manager.addFactory(it)
        }
        if (manager.getFactoryCount() == 0) {
            manager.addFactory(DefaultInterstitialAdFactory(fallbackNetwork))
        }
        manager.tryPreload()
    }

    /**
     * Unlike the banner and interstitial setup, there is no reset, fallback or load call here, so
     * an empty list leaves the loader without factories.
     */
    private fun setupRewardedManager(manager: RewardedAdManager) {
        rewardedFactories.forEach {
            manager.addFactory(it)
        }
    }

    fun initialize(
        screen: NamedItem,
        analytics: AnalyticsLogger,
        appPreferences: Settings,
        availableAdNetworks: List<AdNetwork>
    ) {
        // The body runs once; an empty network list returns without setting initialized, so a
        // later call can still proceed.
        if (initialized || availableAdNetworks.isEmpty()) return
        @Suppress("UNCHECKED_CAST")
        val list = appPreferences.adsPriorityList
        analytics.logCategory(
            AnalyticsLogger.AnalyticsCategory.AdsStat,
            TAG,
            "list = ${list.joinToString(", ")}"
        )
        // Each entry: first char is the network id, second char is the ad kind ('B', 'I' or 'R')
        val allowedNetworks = list.map { it[0] }.distinct()
        // Example: list ["AB", "BI", "AI"] gives allowedNetworks [A, B], so networks with other
        // ids are dropped and A sorts before B; each entry needs at least two characters.
        val sortedNetworks = availableAdNetworks.filter {
            allowedNetworks.contains(it.id)
        }.sortedBy {
            allowedNetworks.indexOf(it.id)
        }
        // With that list, allowedBanners is [A] and allowedInterstitials is [B, A], so each kind
        // can order networks differently from the overall list.
        val allowedBanners = list.filter { it[1] == 'B' }.map { it[0] }.distinct()
        val allowedInterstitials = list.filter { it[1] == 'I' }.map { it[0] }.distinct()
        val allowedRewarded = list.filter { it[1] == 'R' }.map { it[0] }.distinct()

        // Each kind is sorted by its own order; flatten keeps each network's providers in their
        // listed order.
        val allowedBannerNetworks =
            sortedNetworks.filter { allowedBanners.contains(it.id) }.sortedBy {
                allowedBanners.indexOf(it.id)
            }.map {
                it.banners
            }.flatten()
        allowedBannerNetworks.forEach {
            analytics.logger.debug("$TAG Add banner ad factory ${it.adNetwork.name}")
        }
        // Clearing first makes the lists reflect only this call.
        bannerFactories.clear()
        bannerFactories.addAll(allowedBannerNetworks)
        val allowedInterstitialNetworks =
            sortedNetworks.filter { allowedInterstitials.contains(it.id) }.sortedBy {
                allowedInterstitials.indexOf(it.id)
            }.map {
                it.interstitials
            }.flatten()
        allowedInterstitialNetworks.forEach {
            analytics.logger.debug("$TAG Add interstitial ad factory ${it.adNetwork.name}")
        }
        interstitialFactories.clear()
        interstitialFactories.addAll(allowedInterstitialNetworks)
        val allowedRewardedNetworks =
            sortedNetworks.filter { allowedRewarded.contains(it.id) }.sortedBy {
                allowedRewarded.indexOf(it.id)
            }.map {
                it.rewarded
            }.flatten()
        allowedRewardedNetworks.forEach {
            analytics.logger.debug("$TAG Add rewarded ad factory ${it.adNetwork.name}")
        }
        rewardedFactories.clear()
        rewardedFactories.addAll(allowedRewardedNetworks)
        // Only the network of the first rewarded provider receives the screen target.
        rewardedFactories.firstOrNull()?.adNetwork?.setTarget(screen)
        initializedNetworks.addAll(sortedNetworks)
        // Loaders requested before initialize are set up again with the new lists.
        bannerManagers.forEach { (_, manager) ->
            setupBannerManager(manager)
        }
        interstitialManager?.let {
            setupInterstitialManager(it)
        }
        rewardedManager?.let {
            setupRewardedManager(it)
        }
        initialized = true
    }

    /**
     * Does nothing before initialize; networks not reporting isInitialized are skipped.
     */
    fun setTestMode(isTest: Boolean) {
        initializedNetworks.filter {
            it.isInitialized()
        }.forEach {
            it.setTestMode(isTest)
        }
    }
}
