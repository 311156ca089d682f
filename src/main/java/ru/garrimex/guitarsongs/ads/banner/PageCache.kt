/*
 * Keeps one banner AdUnit for one attached screen, picking its factory round-robin from those
 * added, and recovers from failures with two timers. Each load arms a 30-second timeout. A
 * timeout, a thrown load or a reported failure goes to scheduleRetry, whose growing delay feeds
 * the refresh timer. Each refreshAd call then either reloads the current unit or, on every second
 * call, destroys it and moves to the next factory. A load for a network that is not yet
 * initialized waits for initCallback. addFactory must run before attach.
 */
package ru.garrimex.guitarsongs.ads.banner

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import ru.garrimex.guitarsongs.ads.network.AdNetwork
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdBanner
import ru.garrimex.guitarsongs.core.ads.AdStateListener
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.ads.AdUnitListener
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logAdClick
import ru.garrimex.guitarsongs.core.analytics.logAdLoadFailed
import ru.garrimex.guitarsongs.core.analytics.logAdReady
import ru.garrimex.guitarsongs.core.analytics.logAdRequest
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.utils.PlaybackListener
import ru.garrimex.guitarsongs.core.utils.TimerFactory
import ru.garrimex.guitarsongs.core.utils.now
import ru.garrimex.guitarsongs.core.utils.timeSinceYearStart

/**
 * Rotates banner ads between the registered factories and retries failed loads with a growing delay.
 */
class PageCache(
    private val gsContext: DeviceEnvironment,
    timerFactory: TimerFactory,
    private val analytics: AnalyticsLogger,
    private val adType: AdType,
    private val keywords: String
) : AdBanner, AdUnitListener {

    private val factories = mutableListOf<BannerAdProvider>()
    /**
     * Kept across failures of its unit; only switchFactory and reset clear it, so until then
     * nextFactory keeps returning it.
     */
    private var currentFactory: BannerAdProvider? = null
    private var currentAdView: AdUnit? = null
    private var listener: AdStateListener? = null
    private var screen: NamedItem? = null

    private val loadTimer = timerFactory.createTimer().apply {
        setListener(object : PlaybackListener {
            // Runs when a load has not finished within loadTimeout. It logs a timeout, reports
            // code 88 and takes the retry path.
            override fun onProgress() {
                analytics.logAdLoadFailed(currentAdView?.provider ?: "Unknown", currentAdView?.let { it.adViewKey() } ?: "Unknown", "timeout")
                adListener?.onAdTypeChanged(adType, 88)
                scheduleRetry()
            }
        })
    }
    private val refreshTimer = timerFactory.createTimer().apply {
        setListener(object : PlaybackListener {
            override fun onProgress() {
                refreshAd()
            }
        })
    }
    /**
     * INFINITE means there has been no failure since the last success; the first failure turns it
     * into 1 second.
     */
    private var retryDelayDuration: Duration = Duration.INFINITE
    /**
     * Set when a new factory is picked; pause compares it with reloadDelay.
     */
    private var lastLoadTime = timeSinceYearStart()
    private var lastShownTime = timeSinceYearStart()
    private var rotationIndex = 0
    private var failureCount = 0

    val adListener: AdStateListener?
        get() = listener

    val factoryCount: Int
        get() = factories.size

    override fun getAdUnit(): AdUnit? = currentAdView

    private val initCallback = object : AdNetwork.InitCallback {
        // Resumes a load that obtainAdView deferred, but only when no unit exists yet and the
        // initialized network belongs to the factory already chosen.
        override fun onInitialized(adNetwork: AdNetwork) {
            if (currentAdView == null) {
                currentFactory?.apply {
                    if (this.adNetwork.id == adNetwork.id) {
                        tryLoadAd()
                    }
                }
            }
        }
    }

    private fun createAd(screen: NamedItem, factory: BannerAdProvider): AdUnit {
        return factory.createBannerAd(gsContext, screen, adType).also {
            it.setListener(this)
        }
    }

    /**
     * Returns an existing unit as it is, so a new one is created only after destroy has cleared
     * it. If the chosen network is not initialized, the screen is handed to that network and null
     * is returned, while the factory is kept for initCallback.
     */
    private fun obtainAdView(screen: NamedItem): AdUnit? {
        currentAdView?.also {
            return it
        }
        val factory = nextFactory()
        val adNetwork = factory.adNetwork
        info(analytics.logger, "gcav: ${adNetwork.isInitialized()}")
        if (!adNetwork.isInitialized()) {
            adNetwork.setTarget(screen)
            return null
        }
        return createAd(screen, factory).apply {
            currentAdView = this
            loadAdView(screen, this, keywords)
        }
    }

    private fun nextFactory(): BannerAdProvider {
        currentFactory?.also {
            return it
        }
        // With three factories, successive picks use indices 0, 1, 2, 0. With none, the modulo by
        // zero throws ArithmeticException.
        val index = rotationIndex++ % factories.size
        lastLoadTime = now
        return factories[index].also {
            currentFactory = it
        }
    }

    /**
     * The key depends only on this cache's adType, never on the unit's own, so every unit here
     * shares it.
     */
    private fun AdUnit.adViewKey() = "${adPrefix}_${adType}"

    /**
     * The first failure reloads at once and sets 1 s. Later failures set the refresh timer to 1,
     * 2, 4 … 128, then 256 s, and the delay stays at 256 s because doubling stops at backoffLimit.
     */
    private fun scheduleRetry() {
        loadTimer.stop()
        if (retryDelayDuration.isFinite()) {
            refreshTimer.setDuration(retryDelayDuration)
            if (retryDelayDuration < backoffLimit) {
                retryDelayDuration *= 2
            }
        } else {
            retryDelayDuration = 1.seconds
            refreshAd()
        }
    }

    /**
     * Units already loading are skipped. The timeout is set before load because a unit may call
     * onAdLoaded synchronously, which then stops it.
     */
    private fun loadAdView(screen: NamedItem, adView: AdUnit, keywords: String) {
        debug(analytics.logger, "BAR: l, ${adView.isLoading}")
        if (!adView.isLoading) {
            loadTimer.setDuration(loadTimeout)
            analytics.logAdRequest(adView.provider, adView.adViewKey())
            try {
                adView.load(screen, keywords)
            } catch (e: Exception) {
                analytics.logAdLoadFailed(adView.provider, adView.adViewKey(), e.toString())
                // 99 marks a load that threw, distinct from the timeout's 88.
                adListener?.onAdTypeChanged(adType, 99)
                scheduleRetry()
            }
        }
    }

    private fun refreshAd() {
        // Counting from zero, the first call reaches 1 and reloads the same unit; the second
        // reaches 2, resets the count to 0 and switches factory. A success does not clear the
        // count; only reset does.
        failureCount++
        if (failureCount > 1) {
            failureCount = 0
            switchFactory()
        } else {
            screen?.also { screen ->
                obtainAdView(screen)?.also {
                    it.reset()
                    loadAdView(screen, it, keywords)
                }
            }
        }
    }

    /**
     * Clearing currentFactory after destroy makes nextFactory advance the rotation. Without a
     * screen, no new unit is created until the next attach.
     */
    private fun switchFactory() {
        destroy()
        currentFactory = null
        screen?.also { screen ->
            obtainAdView(screen)?.also {
                it.attach(screen)
            }
        }
    }

    fun tryLoadAd() {
        screen?.also { screen ->
            obtainAdView(screen)?.also { adView ->
                adView.attach(screen)
                // Loads when the last success is older than refreshInterval or nothing is loaded,
                // and only if no timeout or retry is pending, so scheduled attempts are not
                // duplicated.
                if (lastShownTime.elapsedNow() > refreshInterval || !adView.isLoaded) {
                    if (!loadTimer.isStarted && !refreshTimer.isStarted) {
                        loadAdView(screen, adView, keywords)
                    }
                }
            }
        }
    }

    override fun attach(screen: NamedItem) {
        // Only the first screen is taken; later calls are ignored until pause clears it.
        if (this.screen != null) return
        this.screen = screen
        tryLoadAd()
    }

    override fun setListener(listener: AdStateListener?) {
        this.listener = listener
    }

    /**
     * A success stops both timers and resets the backoff to INFINITE, so the next failure retries
     * at once.
     */
    override fun onAdLoaded(adView: AdUnit) {
        analytics.logAdReady(adView.provider, adView.adViewKey())
        lastShownTime = now
        loadTimer.stop()
        refreshTimer.stop()
        adListener?.onAdTypeFailed(adView.adType)
        retryDelayDuration = Duration.INFINITE
    }

    override fun destroy() {
        loadTimer.stop()
        screen?.also { screen ->
            currentAdView?.show(screen)
        }
        currentAdView?.destroy()
        currentAdView?.setListener(null)
        currentAdView = null
    }

    override fun onAdClosed(adView: AdUnit) {
        analytics.logAdClick(adView.provider, adView.adViewKey())
        adListener?.onAdTypeLoaded(adType)
    }

    override fun onAdFailed(adView: AdUnit, errorCode: Int, reason: String?) {
        // Detail is appended only for premium environments with a non-empty reason: code 3 with
        // "no fill" gives "3, no fill", otherwise just "3".
        val reason = if (gsContext.isPremium && !reason.isNullOrEmpty()) "${errorCode}, $reason" else "$errorCode"
        analytics.logAdLoadFailed(adView.provider, adView.adViewKey(), reason)
        adListener?.onAdTypeChanged(adType, errorCode)
        scheduleRetry()
    }

    fun addFactory(factory: BannerAdProvider) {
        factories.add(factory)
        // Initialization reports through initCallback, which can start a deferred load.
        factory.adNetwork.initialize(initCallback)
    }

    /**
     * Restores the constructed state except for the listener and the screen, and drops every
     * factory, so they must be added again.
     */
    fun reset() {
        destroy()
        rotationIndex = 0
        currentFactory = null
        failureCount = 0
        lastLoadTime = timeSinceYearStart()
        retryDelayDuration = Duration.INFINITE
        lastShownTime = timeSinceYearStart()
        loadTimer.stop()
        refreshTimer.stop()
        factories.clear()
    }

    /**
     * The screen is cleared first, so switchFactory here only destroys the unit and drops the
     * factory, and the next attach starts with the next factory. A factory picked 20 minutes ago
     * is replaced; one picked 5 minutes ago is kept.
     */
    override fun pause() {
        screen?.also { screen ->
            this.screen = null
            currentAdView?.show(screen)
            if (lastLoadTime.elapsedNow() > reloadDelay) {
                switchFactory()
            }
        }
    }

    companion object {
        private const val adPrefix = "sbn"
        private val loadTimeout = 30.seconds
        private val refreshInterval = 1.minutes
        private val reloadDelay = 15.minutes
        private val backoffLimit = 256.seconds
    }
}
