/*
 * Wraps one Yandex interstitial loader as an AdLoader2, acting as both its load listener and the
 * loaded ad's event listener. The ad unit and request are fixed in init from the environment.
 * show() starts a request, and onAdLoaded keeps the returned ad. setHost displays that ad in the
 * host's activity. Dismissal or a failed show drops the ad, so each display needs a new show() and
 * load cycle.
 */
package ru.garrimex.guitarsongs.ads.interstitial

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdListener2
import ru.garrimex.guitarsongs.core.ads.AdLoader2
import ru.garrimex.guitarsongs.core.ads.AdsHost
import ru.garrimex.platform.toActivity
import ru.garrimex.platform.toContext

class YandexInterstitialAd(gsContext : DeviceEnvironment, provider: String) : InterstitialAdLoadListener,
    InterstitialAdEventListener, AdLoader2 {
    /**
     * Receives every load, show, click and dismiss event, and may be null, in which case events
     * are dropped.
     */
    private var listener : AdListener2? = null;
    private var interstitialAd: InterstitialAd? = null
    private val enabled: Boolean = true
    private var loading = false;
    private var shown: Boolean = false

    fun getListener(): AdListener2? {
        return listener
    }

    fun setLoading(value : Boolean) {
        loading = value
    }

    private val provider: String = provider;
    override fun getProvider(): String{return provider;}

    private val adUnitId: String
    private val params: MutableMap<String, String> = LinkedHashMap()
    private val adRequest: AdRequestConfiguration
    private val loader: InterstitialAdLoader

    init {
        adUnitId = if (gsContext.isPremium()) {
            "demo-interstitial-yandex"
        } else if (gsContext.getDeviceModel() == "rus") {
            "R-M-162503-2"
        }else if (gsContext.getDeviceModel() == "vint") {
            "R-M-347610-1"
        }else{
            TODO("Never happens")
        }

        // Only the "rus" model gets these request parameters, and for other models the map stays
        // empty.
        if (gsContext.getDeviceModel() == "rus") {
// for ADFox:

            params.put("adf_ownerid", "271551")
            params.put("adf_p1", "cbacm")
            params.put("adf_p2", "fhlx")
            params.put("adf_pt", "b")
            params.put("adf_pd", "")
            params.put("adf_pw", "")
            params.put("adf_pv", "")
            params.put("adf_prr", "")
            params.put("adf_pdw", "")
            params.put("adf_pdh", "")
        }
        // The request is built once here and reused for every load.
        adRequest = AdRequestConfiguration.Builder(adUnitId)
            .setParameters(params)
            .build()

        loader = InterstitialAdLoader(gsContext.toContext())
        // Load results come back to onAdLoaded or onAdFailedToLoad on this object.
        loader.setAdLoadListener(this)
    }

    override fun load(screen: NamedItem) {

    }

    /**
     * Despite its name, this only requests an ad, and each call sends a new request. Nothing is
     * displayed until setHost is called after onAdLoaded.
     */
    override fun show(screen: NamedItem) {
        loader.loadAd(adRequest)
        setLoading(true)
    }

    /**
     * Detaching both listeners stops late SDK callbacks from reaching this object or its
     * AdListener2.
     */
    override fun destroy() {
        loader.setAdLoadListener(null)
        if (interstitialAd != null) {
            interstitialAd!!.setAdEventListener(null)
            interstitialAd = null
        }
    }

    override fun isShowing(): Boolean {
       return shown
    }

    override fun attach(screen: NamedItem) {

    }

    /**
     * Always true because enabled never changes, so it says nothing about load state; isLoaded
     * does.
     */
    override fun isReady(): Boolean {
        return enabled
    }

    /**
     * The ad is kept after show() is called, and it is cleared only by onAdDismissed or
     * onAdFailedToShow. Returns false when nothing has loaded yet.
     */
    override fun setHost(screen: AdsHost): Boolean {
        if (interstitialAd != null) {
            interstitialAd!!.show(screen.toActivity())
            return true
        }
        return false
    }

    override fun setListener(listener: AdListener2?) {
        this.listener = listener
    }

    override fun isLoaded(): Boolean {
        return interstitialAd != null
    }

    override fun isLoading(): Boolean {
        return loading
    }


    override fun onAdClicked() {
        getListener()?.onClicked(this);
    }

    /**
     * Resetting shown makes isShowing false, and clearing the ad makes isLoaded false until a
     * later show() completes a load.
     */
    override fun onAdDismissed() {
// Clean resources after dismiss
        if (interstitialAd != null) {
            interstitialAd!!.setAdEventListener(null)
            interstitialAd = null
        }
        shown = false
        getListener()?.onDismissed(this);
    }

    /**
     * The SDK's own error code and description are passed through unchanged.
     */
    override fun onAdFailedToLoad(error: AdRequestError) {
        setLoading(false);
        val errorCode = error.getCode()
        getListener()?.onLoadFailed(this, errorCode, error.getDescription());
    }

    /**
     * Show failures always report code 1, and shown is left unchanged.
     */
    override fun onAdFailedToShow(adError: AdError) {
// Clean resources after a failed show
        if (interstitialAd != null) {
            interstitialAd!!.setAdEventListener(null)
            interstitialAd = null
        }
        getListener()?.onShowFailed(this, 1, adError.getDescription());
    }

    override fun onAdImpression(data: ImpressionData?) {
    }

    /**
     * Registering this object as the ad's event listener is what routes onAdShown, onAdClicked and
     * onAdDismissed here.
     */
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        setLoading(false)
        this.interstitialAd = interstitialAd
        this.interstitialAd!!.setAdEventListener(this)

        setLoading(false);
        getListener()?.onLoaded(this);
    }

    /**
     * Stays true until onAdDismissed resets it.
     */
    override fun onAdShown() {
        shown = true
        getListener()?.onShown(this);
// Called when ad is shown.
    }
}
