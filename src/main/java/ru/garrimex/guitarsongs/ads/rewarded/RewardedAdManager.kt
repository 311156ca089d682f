/*
 * Runs rewarded ads through a rotating list of RewardedAdProvider factories, holding one AdNetwork
 * as currentAd and serving as that ad's AdNetworkListener. A caller sets a screen and calls show()
 * to request loading. While a show is pending, RewardedAdListener2.onAdClosed() reports that the
 * ad is ready, and the caller then calls startLoad(), which puts the ad on screen through
 * AdNetwork.load(). A load failure releases the ad and retries with the next factory within the
 * attempts limit, and a dismissal releases it and reports through onCoinsRewarded(). If a
 * factory's network is not initialized yet, the manager starts it and resumes from
 * networkListener.
 */
package ru.garrimex.guitarsongs.ads.rewarded

import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdNetwork
import ru.garrimex.guitarsongs.core.ads.AdNetworkListener
import ru.garrimex.guitarsongs.core.ads.AdSdk
import ru.garrimex.guitarsongs.core.ads.RewardedAdListener2
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logAdClick
import ru.garrimex.guitarsongs.core.analytics.logAdDismissed
import ru.garrimex.guitarsongs.core.analytics.logAdLoadFailed
import ru.garrimex.guitarsongs.core.analytics.logAdReady
import ru.garrimex.guitarsongs.core.analytics.logAdRequest
import ru.garrimex.guitarsongs.core.analytics.logAdShowFailed
import ru.garrimex.guitarsongs.core.analytics.logAdShowing
import ru.garrimex.guitarsongs.core.analytics.logAdShown
import ru.garrimex.guitarsongs.core.error.errorCodeOf
import ru.garrimex.guitarsongs.core.error.messageOf
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.TimerFactory

/**
 * Rotates through registered providers and keeps at most one live ad. The rotation position
 * persists in appPreferences.lastRewardedFactoryNum, so a new instance carries on from where the previous one
 * stopped.
 */
class RewardedAdManager(private val gsContext: DeviceEnvironment, private val timerFactory: TimerFactory, private val analytics: AnalyticsLogger, private val appPreferences: Settings) : AdSdk, AdNetworkListener {

    companion object {
        private const val analyticsTag = "rwd"
    }

    private val factories = ArrayList<RewardedAdProvider>()
    private var currentAd: AdNetwork? = null
    private var currentFactory: RewardedAdProvider? = null
    private var listener: RewardedAdListener2? = null
    private var screen: NamedItem? = null
    /**
     * Set by show() and cleared by releaseAd(). Only while it is set does a ready ad notify the
     * listener or a finished network init resume loading.
     */
    private var pendingShow = false
    private var factoryIndex = appPreferences.lastRewardedFactoryNum
    /**
     * Counts load requests for the current show() call. show() resets it to 1 and showPending()
     * stops at 3, so ad.show() runs at most twice per show(), including retries on other
     * factories.
     */
    private var attempts = 0

    private fun nextFactory(): RewardedAdProvider? {
        val current = currentFactory
        return if (current == null){
            // With no factories (before AdManager.initialize) there is no ad, as while a network
            // initializes. With offset 5 and 3 factories, index 2 is picked and 6 is stored.
            if (factories.isEmpty()) return null
            val factoryIdx = (factoryIndex++) % factories.size
            appPreferences.lastRewardedFactoryNum = factoryIndex
            val factory = factories[factoryIdx]
            // Kept until releaseAd(), so a retry after the network finishes initializing reuses
            // this factory instead of advancing the rotation.
            currentFactory = factory
            factory
        }else{
            current
        }
    }

    private fun releaseAd() {
        currentAd?.destroy()
        currentAd = null
        currentFactory = null
        // This also clears pendingShow, so failure handlers that want to retry save it before the
        // call and restore it afterwards.
        pendingShow = false
    }

    private fun getOrCreateAd(screen: NamedItem): AdNetwork? {
        currentAd?.let { return it }
        val factory = nextFactory() ?: return null
        val adNetwork = factory.adNetwork
        if(adNetwork.isInitialized()){
            return factory.createRewardedAd(gsContext, timerFactory).also { ad ->
                currentAd = ad
                ad.setListener(this)
            }
        } else {
            // Starts the network and returns null. networkListener.onInitialized() later re-enters
            // showPending() if a show is still pending, and currentFactory still points at this
            // factory then.
            adNetwork.initialize(networkListener)
            adNetwork.setTarget(screen)
        }
        return null
    }

    private fun showPending() {
        val screen = screen ?: return
        val ad = getOrCreateAd(screen)
        // Skips the request while the ad is already loading, so repeated show() calls don't issue
        // overlapping loads.
        if (ad != null && (attempts < 3) && !ad.isLoading){
            analytics.logAdRequest(ad.provider, analyticsTag)
            try {
                attempts++
                ad.show(screen)
            }catch (e: Exception){
                val errorCode = e.errorCodeOf(77)
                val description = e.messageOf()
                analytics.logAdLoadFailed(ad.provider, analyticsTag, description)
                listener?.onErrorCode(errorCode)
                val wasPending = pendingShow
                releaseAd()
                pendingShow = wasPending
                // The recursion ends because attempts grows before each ad.show() and the check
                // stops at 3.
                showPending()
            }
        }
    }

    private val networkListener: ru.garrimex.guitarsongs.ads.network.AdNetwork.InitCallback = object : ru.garrimex.guitarsongs.ads.network.AdNetwork.InitCallback{
        override fun onInitialized(adNetwork: ru.garrimex.guitarsongs.ads.network.AdNetwork) {
            if(pendingShow){
                showPending()
            }
        }
    }

    override fun init(screen: NamedItem) {
        // Only the first screen is taken. onPause() clears it, so the next init() can set a new
        // one.
        if(this.screen == null){
            this.screen = screen
            currentAd?.init(screen)
        }
    }

    override fun startLoad(screen: NamedItem) {
        this.screen = screen
        val ad = getOrCreateAd(screen)
        if(ad != null){
            try {
                // In both ad classes here, load() displays an ad that is already fetched. An
                // exception releases the ad and sends its error code to onCoinsRewarded(), the
                // same path a failed display takes.
                ad.load(screen)
                analytics.logAdShowing(ad.provider, analyticsTag)
            }catch (e: Exception){
                releaseAd()
                val errorCode = e.errorCodeOf(-99)
                val description = e.messageOf()
                analytics.logAdShowFailed(ad.provider, analyticsTag, description)
                listener?.onCoinsRewarded(errorCode)
            }
        }
    }

    override fun setListener(listener: RewardedAdListener2?) {
        this.listener = listener
    }

    override fun show(screen: NamedItem) {
        this.screen = screen
        pendingShow = true
        attempts = 1
        showPending()
    }

    override fun onAdLoaded(adView: AdNetwork) {
        // The ad classes raise onAdLoaded() when the user earns the reward, so this logs it and
        // calls onRewarded().
        analytics.logAdClick(adView.provider, analyticsTag)
        listener?.onRewarded()
    }

    override fun onAdShown(adView: AdNetwork) {
        releaseAd()
        analytics.logAdDismissed(adView.provider, analyticsTag)
        // Reached on dismissal. The ad is released first so the next show() builds a new one, and
        // then 65535 goes to onCoinsRewarded().
        listener?.onCoinsRewarded(65535)
    }

    override fun onAdClosed(adView: AdNetwork) {
        // The ad classes raise this when the ad appears on screen, and it only logs.
        analytics.logAdShown(adView.provider, analyticsTag)
    }

    override fun onAdClicked(adView: AdNetwork) {
        // The ad classes raise this when loading finishes. The listener hears of it through
        // onAdClosed() only while a show is pending.
        analytics.logAdReady(adView.provider, analyticsTag)
        if(pendingShow) {
            listener?.onAdClosed()
        }
    }

    override fun onAdLoadFailed(adView: AdNetwork, errorCode: Int, description: String?) {
        // The description is appended only for premium contexts. For example, code 95 with message
        // "no fill" logs "95, no fill" for premium and "95" otherwise.
        val errorString = if (gsContext.isPremium) {
            if (description.isNullOrEmpty()) {
                errorCode.toString()
            } else {
                "$errorCode, $description"
            }
        } else {
            errorCode.toString()
        }
        analytics.logAdLoadFailed(adView.provider, analyticsTag, errorString)
        listener?.onErrorCode(errorCode)
        val wasPending = pendingShow
        releaseAd()
        pendingShow = wasPending
        // Retries with the next factory, because releaseAd() cleared currentFactory. attempts is
        // not reset, so the retry counts against the same show() limit.
        showPending()
    }

    override fun onAdShowFailed(adView: AdNetwork, errorCode: Int, description: String?) {
        // Unlike a load failure, a show failure is not retried, and its error code goes to
        // onCoinsRewarded().
        releaseAd()
        val errorString = if (gsContext.isPremium) {
            if (description.isNullOrEmpty()) {
                errorCode.toString()
            } else {
                "$errorCode, $description"
            }
        } else {
            errorCode.toString()
        }
        analytics.logAdShowFailed(adView.provider, analyticsTag, errorString)
        listener?.onCoinsRewarded(errorCode)
    }

    /**
     * True once any factory has been added, whether or not its network is initialized.
     */
    override fun isInitialized(): Boolean = factories.isNotEmpty()
    override fun isLoaded(): Boolean {
            return currentAd?.isLoaded ?: false
        }

    override fun onPause() {
        if(screen != null) {
            screen = null
            currentAd?.onPause()
        }
    }

    fun addFactory(factory: RewardedAdProvider){
        factories.add(factory)
    }

}
