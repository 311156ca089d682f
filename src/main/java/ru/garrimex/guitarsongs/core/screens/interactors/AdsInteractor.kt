/*
 * Coordinates banner and interstitial ads with the screen lifecycle, gated by two consent streams
 * from PolicyConsentManager. The ads-accepted stream sets policyAccepted: accepting replays init
 * and resume handling for the current screen, and revoking destroys all banners. The privacy
 * stream decides when adInitializer runs, which happens at most once. Banners are created lazily
 * per AdType and cached in adsByType. One interstitial controller, built on first use with this
 * object as its listener, is loaded through showInterstitial and counted on close.
 */
package ru.garrimex.guitarsongs.core.screens.interactors

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.koin.core.component.inject
import ru.garrimex.concurrency.disposable.Disposable
import ru.garrimex.guitarsongs.core.ads.AdBanner
import ru.garrimex.guitarsongs.core.ads.AdController
import ru.garrimex.guitarsongs.core.ads.AdFactory
import ru.garrimex.guitarsongs.core.ads.AdStateListener
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.ads.AdsHost
import ru.garrimex.guitarsongs.core.ads.InterstitialAd2
import ru.garrimex.guitarsongs.core.ads.InterstitialAdFactory
import ru.garrimex.guitarsongs.core.ads.InterstitialAdListener2
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logStatistic
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.PolicyConsentManager
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.model.concurrency.ConcurrencyFactory
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware
import ru.garrimex.guitarsongs.core.screens.main.presenters.MainAdsView
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.guitarsongs.core.utils.now
import ru.garrimex.guitarsongs.core.utils.timeSinceYearStart

class AdsInteractor(
    private val gsContext: DeviceEnvironment,
    private val appPreferences: AppSettings,
    private val analytics: AnalyticsLogger,
    private val dbInteractor: SongsModel,
    private val policyInteractor: PolicyConsentManager,
    private val adInitializer: (NamedItem) -> Unit,
) : KoinAware, AdStateListener, InterstitialAdListener2 {

    /**
     * Receivers registered with addListener get onAdsDisabled when consent is missing or revoked,
     * and onAdEvent when a banner unit is available or an ad type fails.
     */
    interface AdListener2 {
        fun onAdsDisabled()

        fun onAdEvent(adType: AdType)
    }

    private val logger: Logger = analytics.getLogger()

    private val adConfig: AdController = policyInteractor.adsPolicyHelper
    /**
     * Set once adInitializer has run; interstitial attach and show are skipped until then.
     */
    private var isInitialized = false
    /**
     * True between a handled resume and the next pause, so repeated resumes without a pause do
     * nothing further.
     */
    private var adPending = false

    private val adFactory: InterstitialAdFactory by inject()
    private val adProvider: AdFactory by inject()
    /**
     * createAdController runs on first access, not at construction.
     */
    private val adController: InterstitialAd2 by lazyValue { createAdController(this) }
    private val adsEnabledSubscription: Disposable
    private val adsAllowedSubscription: Disposable
    private val listeners: MutableList<AdListener2> = ArrayList()
    private val adsByType: MutableMap<AdType, AdBanner> = mutableMapOf()
    private var currentScreen: NamedItem? = null
    /**
     * Null until the ads-accepted stream emits; every check compares to true, so null behaves as
     * refused.
     */
    private var policyAccepted: Boolean? = null
    /**
     * Time of the last interstitial open, used to decide whether its close is counted.
     */
    private var lastOpenTime = timeSinceYearStart()
    private var interstitialOpen = false
    private var completionBlock: (() -> Unit)? = null

    /**
     * These blocks come after all property declarations, so listeners and adsByType already exist
     * if a callback runs during subscription.
     */
    init {
        adsEnabledSubscription = policyInteractor.adsAcceptedState.subscribeNext {
            onPolicyAcceptedChanged(this, it)
        }
        adsAllowedSubscription = policyInteractor.privacyAcceptedState.subscribeNext {
            onAdsAllowedChanged(this, it)
        }
    }

    private val adConfigKey: String
        get() = appPreferences.adKeywords

    override fun onAdTypeChanged(adType: AdType, errorCode: Int) {
        // Logging runs on the non-database executor; the empty subscribe block only starts it.
        ConcurrencyFactory.createNonDbCompletable(dbInteractor.getNonDbExecutor()) { logAdsState(this, errorCode) }
            .subscribe {}
    }

    override fun onAdTypeLoaded(adType: AdType) {
        appPreferences.adsClicksCount = appPreferences.adsClicksCount + 1
    }

    override fun onAdTypeFailed(adType: AdType) {
        logger.info("al. ads l")
        for (listener in listeners) {
            listener.onAdEvent(adType)
        }
    }

    override fun onAdDismissed() {
        appPreferences.fullscreenAdsClickCount = appPreferences.fullscreenAdsClickCount + 1
    }

    /**
     * Pausing acts only after a handled resume, and clears adPending so the next resume runs
     * again; the banner is paused only while consent holds.
     */
    fun onScreenPaused(screen: NamedItem, adType: AdType) {
        if (adPending) {
            adPending = false
            if (policyAccepted == true) {
                val adsByType = adsByType[adType]
                adsByType?.pause()
            }
        }
    }

    fun onScreenResumed(screen: NamedItem) {
        analytics.getLogger().info("ai:: obar, " + policyAccepted)
        if (policyAccepted != true) {
            for (listener in listeners) {
                listener.onAdsDisabled()
            }
            return
        }
        if (!adPending) {
            adPending = true
            // Only MainAdsView screens name a banner type; any other screen, or a null type, falls
            // back to NoAd and gets no banner.
            val adType = (if (screen is MainAdsView) screen.adType else null) ?: AdType.NoAd
            analytics.getLogger()
                .info("ai:: obar, at = " + adType + ", " + adsByType.size)
            if (adType != AdType.NoAd) {
                val adBanner = adsByType[adType]
                adBanner?.attach(screen)
                // A cached banner is attached above, and a new one is attached inside
                // getOrCreateAd through currentScreen. Listeners hear onAdEvent only when a unit
                // comes back.
                val adUnit = getOrCreateAd(adType)
                if (adUnit != null) {
                    for (listener in listeners) {
                        listener.onAdEvent(adType)
                    }
                }
            }
        }
    }

    fun onScreenDisposed(screen: NamedItem) {
        adConfig.hide(screen)
    }

    fun onScreenLeft(screen: NamedItem) {
        // Cleared before the consent check, so a later consent change will not act on a screen
        // that was left.
        currentScreen = null
        if (policyAccepted != true) {
            return
        }
        if (isInitialized) {
            adController.show(screen)
        }
        adConfig.load(screen)
    }

    fun onScreenShown(screen: NamedItem, onBackground: Boolean) {
        currentScreen = screen
        if (policyAccepted == true) {
            initAndShow(screen)
            val enabled = screen is AdsHost && screen.isAdsEnabled()
            // The controller is touched only for foreground AdsHost screens with ads enabled, and
            // only when canShowInterstitial passes.
            if (!onBackground && enabled && canShowInterstitial()) {
                if (adController.isLoading()) {
                    adController.load(screen)
                }
            }
        }
    }

    fun addListener(listener: AdListener2) {
        listeners.add(listener)
    }

    fun removeListener(listener: AdListener2) {
        listeners.remove(listener)
    }

    fun showInterstitial(screen: NamedItem, completionBlock: () -> Unit): Boolean {
        // The completion block is stored only when load reports success; otherwise it is never
        // called and the caller gets false.
        if (canShowInterstitial() && !adController.isLoading()) {
            val res = adController.load(screen)
            if (res) {
                this.completionBlock = completionBlock
            }
            return res
        }
        return false
    }

    override fun onInterstitialAdOpened() {
        interstitialOpen = true
        lastOpenTime = now
        appPreferences.lastFullscreenAdShowDate = lastOpenTime
    }

    override fun onInterstitialAdClosed() {
        val block = completionBlock
        if (block != null) {
            block()
        }
        completionBlock = null
        interstitialOpen = false
        // The completion block has already run by this point. Closes within 500 ms of opening are
        // not counted: opened at 0 and closed at 300 ms returns here, while closed at 800 ms
        // increments fullscreenAdsShowedCount.
        if (lastOpenTime.elapsedNow() < MIN_INTERVAL) {
            return
        }
        val count = appPreferences.fullscreenAdsShowedCount
        appPreferences.fullscreenAdsShowedCount = count + 1
    }

    fun isInterstitialReady(): Boolean {
        // Requires an interstitial to be open right now, as well as the controller reporting
        // ready.
        return interstitialOpen && adController.isReady()
    }

    fun getOrCreateAd(adType: AdType): AdUnit? {
        analytics.getLogger().info("ai:: gbav, " + adType + ", iaa = " + policyAccepted)
        if (policyAccepted != true) {
            return null
        }
        val adsByType = adsByType
        var adBanner = adsByType[adType]
        if (adBanner == null) {
            // Built with the adKeywords setting and cached, so later calls for the same type reuse
            // it. It is attached to the current screen if one is shown.
            adBanner = adProvider
                .createBanner(adType, adConfigKey)

            adsByType[adType] = adBanner
            val screen = currentScreen
            if (screen != null) {
                adBanner.attach(screen)
            }
            adBanner.setListener(this)
        }
        return adBanner.getAdUnit()
    }

    private fun closeAllAds() {
        // Each banner is paused, unhooked and then destroyed, so no callbacks reach this object
        // afterwards; listeners are then told ads are off.
        for (banner in adsByType.values) {
            banner.pause()
            banner.setListener(null)
            banner.destroy()
        }
        adsByType.clear()
        for (listener in listeners) {
            listener.onAdsDisabled()
        }
    }

    private fun initAndShow(screen: NamedItem) {
        initAdsOnce(screen)
        adConfig.attach(screen)
        if (isInitialized) {
            adController.attach(screen)
        }
    }

    private fun canShowInterstitial(): Boolean {
        // For example, with no interstitial open and consent given, a clock reading of 10 s blocks
        // the interstitial and 13 s allows it.
        return !interstitialOpen && policyAccepted == true && gsContext.clock.elapsedNow() > INTERSTITIAL_TIMEOUT
    }

    private fun initAdsOnce(screen: NamedItem) {
        // Reads the privacy stream's current value directly, so a screen shown after acceptance
        // still triggers init.
        val privacyAccepted = policyInteractor.privacyAcceptedState.value
        if (!isInitialized && privacyAccepted == true) {
            adInitializer(screen)
            isInitialized = true
        }
    }

    companion object {
        private val INTERSTITIAL_TIMEOUT = 12.seconds
        private val MIN_INTERVAL = 500.milliseconds
        private fun logAdsState(
            adsInteractor: AdsInteractor,
            errorCode: Int,
        ) {
            // -55 is logged when the version code cannot be read
            val abu: Int = try {
                adsInteractor.gsContext.versionCode
            } catch (e: Exception) {
                adsInteractor.analytics.logStatistic("abu", "exception " + e)
                -55
            }
            adsInteractor.analytics.logStatistic("abu", "" + errorCode + ", k=" + abu)
        }

        private fun createAdController(adsInteractor: AdsInteractor): InterstitialAd2 {
            val adProvider = adsInteractor.adFactory
            val adController = adProvider.create()
            adController.setListener(adsInteractor)
            return adController
        }

        private fun onPolicyAcceptedChanged(adsInteractor: AdsInteractor, policyAccepted: Boolean) {
            if (policyAccepted) {
                adsInteractor.policyAccepted = true
                val screen = adsInteractor.currentScreen
                if (screen != null) {
                    adsInteractor.initAndShow(screen)
                    // Resume handling runs here so listeners get banner events without waiting for
                    // the next resume; it does nothing if adPending is already true.
                    adsInteractor.onScreenResumed(screen)
                }
            } else {
                adsInteractor.policyAccepted = false
                adsInteractor.closeAllAds()
            }
        }

        private fun onAdsAllowedChanged(adsInteractor: AdsInteractor, policyAccepted: Boolean) {
            val screen = adsInteractor.currentScreen
            // The privacy value only triggers one-time initialization; it changes neither
            // policyAccepted nor the banners.
            if (policyAccepted && screen != null) {
                adsInteractor.initAdsOnce(screen)
            }
        }
    }
}
