/*
 * Wraps a Yandex Mobile Ads banner view as an AdUnit for the app's screens. The constructor picks
 * an ad unit id and a targeting map from the device model, then builds a BannerAdView on either
 * the application context or the given screen's activity. When an activity-bound banner moves to
 * another screen, load and attach rebuild the view. The SDK's callbacks set the loading and loaded
 * flags and pass results to the registered listener, or tear the view down if the screen is gone
 * or its activity is destroyed.
 */
package ru.garrimex.guitarsongs.ads.banner

import android.app.Activity
import android.content.Context
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import java.lang.ref.WeakReference
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.ads.AdUnit
import ru.garrimex.guitarsongs.core.ads.AdUnitListener
import ru.garrimex.platform.getDensityIndependentSize
import ru.garrimex.platform.toActivity
import ru.garrimex.platform.toContext

class YandexBannerAd(
    private val gsContext: DeviceEnvironment,
    gsScreen: NamedItem,
    override val provider: String,
    override val adType: AdType,
    private val useAppContext: Boolean,
    secondUnit: Boolean
) : AdUnit,
    BannerAdEventListener {

    // AdFox targeting parameters, only sent for the "rus" variant
    private val targetingParams: Map<String, String> = when {
        gsContext.deviceModel == "rus" -> mapOf(
            "adf_ownerid" to "ADFOX_OWNER_ID",
            "adf_p1" to "ADFOX_P1",
            "adf_p2" to "ADFOX_P2",
            "adf_pt" to "b",
            "adf_pd" to "",
            "adf_pw" to "",
            "adf_pv" to "",
            "adf_prr" to "",
            "adf_pdw" to "",
            "adf_pdh" to ""
        )

        else -> mapOf()
    }

    private val adUnitId: String = when {
        gsContext.deviceModel == "vint" -> {
            if (secondUnit) "VINT_AD_UNIT_ID_SECOND" else "VINT_AD_UNIT_ID"
        }

        gsContext.deviceModel == "rus" -> {
            if (secondUnit) "RUS_AD_UNIT_ID_SECOND" else "RUS_AD_UNIT_ID"
        }

        else -> TODO("Never happens")
    }

    private var loading = false
    private var loaded = false
    private var listener: AdUnitListener? = null
    /**
     * A weak reference does not keep the screen reachable; it is empty until createBannerAd runs
     * and is cleared by destroy.
     */
    private var screenRef: WeakReference<NamedItem?> = WeakReference<NamedItem?>(null)
    private var adView: BannerAdView

    /**
     * adView has no initializer, so it must be assigned here before any member reads it.
     */
    init {
        adView = createBannerAd(gsScreen)
    }

    private fun createBannerAd(screen: NamedItem): BannerAdView {
        screenRef = WeakReference<NamedItem?>(screen)
        val context: Context =  if (useAppContext) gsContext.toContext() else {
            screen.toActivity()
        }
        return BannerAdView(context).apply {
            setWillNotDraw(false)
            setAdUnitId(adUnitId)
            setAdSize(computeAdSize(screen))
            setBannerAdEventListener(this@YandexBannerAd)
        }
    }

    private fun rebindScreen(screen: NamedItem) {
        // If screenRef was cleared, get() returns null, so any screen counts as different and
        // causes a rebuild. destroy runs first, which resets both flags.
        if (!useAppContext && screenRef.get() != screen) {
            destroy()
            adView = createBannerAd(screen)
        }
    }

    private fun computeAdSize(screen: NamedItem): BannerAdSize {
        val activity = screen.toActivity()
        // The x value is used as the banner width, and stickySize derives the banner height for
        // that width.
        val densityDPI = activity.getDensityIndependentSize().x
        return BannerAdSize.stickySize(activity, densityDPI)
    }

    override val view: Any get() = adView

    override val isLoaded: Boolean get() = loaded

    override val isLoading: Boolean get() = loading

    override fun attach(screen: NamedItem) {
        // This is read before rebindScreen because a rebuild resets loaded to false. A banner that
        // showed an ad on the old screen is therefore reloaded on the new one; one that never
        // loaded stays idle.
        val wasLoaded = isLoaded
        rebindScreen(screen)
        if (wasLoaded && !isLoaded) load(screen, "")
    }

    override fun load(screen: NamedItem, keywords: String) {
        val adRequest = AdRequest.Builder().setParameters(targetingParams).build()
        // The rebind happens before loadAd so that the request goes to the view bound to this
        // screen.
        rebindScreen(screen)
        adView.loadAd(adRequest)
        setLoading(true)
    }

    override fun show(screen: NamedItem) { }

    override fun destroy() {
        setLoading(false)
        setLoaded(false)
        screenRef.clear()
        // The view's listener is detached before the view is destroyed.
        adView.setBannerAdEventListener(null)
        adView.destroy()
    }

    fun getListener(): AdUnitListener? = listener

    fun setLoaded(value: Boolean) {
        this.loaded = value
    }

    fun setLoading(value: Boolean) {
        this.loading = value
    }

    override fun setListener(listener: AdUnitListener?) {
        this.listener = listener
    }

    override fun onAdClicked() {
        listener?.onAdClosed(this)
    }

    override fun onLeftApplication() { }

    override fun onReturnedToApplication() { }

    override fun onImpression(data: ImpressionData?) { }

    override fun onAdFailedToLoad(error: AdRequestError) {
        setLoading(false)
        if (!useAppContext) {
            // A collected screen, or an activity that is null or destroyed, tears the banner down,
            // and the listener is not told.
            val screen = screenRef.get() ?: run { destroy(); return }
            val activity = screen.toActivity()
            if (activity?.isDestroyed != false) { destroy(); return }
        }
        listener?.onAdFailed(this, error.getCode(), error.getDescription())
    }

    override fun onAdLoaded() {
        setLoading(false)
        // loaded is set before the screen check, so destroy on that path turns it back to false.
        setLoaded(true)
        if (!useAppContext) {
            val screen = screenRef.get() ?: run { destroy(); return }
            val activity = screen.toActivity()
            if (activity?.isDestroyed != false) { destroy(); return }
        }
        listener?.onAdLoaded(this)
    }

    /**
     * Only the loading flag is cleared; loaded keeps its value.
     */
    override fun reset() {
        setLoading(false)
    }

}
