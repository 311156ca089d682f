/*
 * Wraps one mediation interstitial for a CAS ID, created lazily on the first show() and reused
 * afterwards. show() starts a load, and the SDK callbacks clear the loading flag and forward every
 * event to the AdListener2 set by the owner. setHost() shows the ad only when the SDK reports it
 * ready. destroy() detaches the listener, so later SDK events reach no one.
 */
package ru.garrimex.guitarsongs.ads.interstitial

import com.cleversolutions.ads.AdStatus
import com.velvovik.internal.content.screen.InterstitialScreenAd
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenAdContentCallback
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdListener2
import ru.garrimex.guitarsongs.core.ads.AdLoader2
import ru.garrimex.guitarsongs.core.ads.AdsHost
import ru.garrimex.platform.toActivity

/**
 * The mediation's interstitial of a CAS ID, used as YandexInterstitialAd is: show() requests the
 * ad, and setHost() puts a loaded one on screen.
 */
class CasInterstitialAd(private val casId: String, private val provider: String) : ScreenAdContentCallback(), AdLoader2 {
    private var listener: AdListener2? = null
    /**
     * Stays null until the first show(), so isLoaded and setHost report nothing loaded before
     * then.
     */
    private var casAd: InterstitialScreenAd? = null
    private var loading = false

    override fun getProvider(): String = provider

    override fun load(host: NamedItem) {
    }

    override fun show(host: NamedItem) {
        val activity = host.toActivity()
        val ad = casAd ?: InterstitialScreenAd(activity, casId).also {
            (it.adRequest as ScreenAdRequest).screenAdListener = this
            // With auto reload off, a new load happens only when show() asks for one.
            it.updateAutoReload(false)
            casAd = it
        }
        // Set before loadAd and cleared only by the loaded and failed-to-load callbacks.
        loading = true
        ad.loadAd(activity, 0)
    }

    override fun isShowing(): Boolean = false

    override fun attach(host: NamedItem) {
    }

    override fun isReady(): Boolean = true

    override fun setHost(adsHost: AdsHost): Boolean {
        // Returns false without showing when there is no ad yet or the SDK does not report it
        // ready.
        val ad = casAd?.takeIf { it.isReady() } ?: return false
        ad.show(adsHost.toActivity(), false)
        return true
    }

    override fun setListener(controllerListener: AdListener2?) {
        listener = controllerListener
    }

    override fun destroy() {
        listener = null
        casAd?.destroy()
    }

    /**
     * This checks the SDK's readiness and not the loading flag, so an ad counts as loaded only
     * once it can actually be shown.
     */
    override fun isLoaded(): Boolean = casAd?.isReady() == true

    override fun isLoading(): Boolean = loading

    override fun onAdLoaded(ad: AdContentInfo) {
        loading = false
        listener?.onLoaded(this)
    }

    override fun onAdFailedToLoad(format: AdFormat, error: AdStatus) {
        loading = false
        listener?.onLoadFailed(this, error.code, error.message)
    }

    override fun onAdShowed(ad: AdContentInfo) {
        listener?.onShown(this)
    }

    override fun onAdFailedToShow(format: AdFormat, error: AdStatus) {
        listener?.onShowFailed(this, error.code, error.message)
    }

    override fun onAdClicked(ad: AdContentInfo) {
        listener?.onClicked(this)
    }

    override fun onAdDismissed(ad: AdContentInfo) {
        listener?.onDismissed(this)
    }
}
