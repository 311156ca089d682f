package com.velvovik.adapters

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.BannerListener
import com.cleversolutions.ads.android.BannerView2
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.server.MediationSettingsServer
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.velvovik.adapters.ironsource.core.CASCustomAdapter
import com.velvovik.internal.content.screen.InterstitialScreenAd
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import com.velvovik.sdk.screen.ScreenAdContentCallback
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.util.ReflectionHelpers

/** MAX's parameters for a CAS unit of its waterfall, whose placement id is its floor. */
internal fun maxParams(maxFormat: MaxAdFormat) = object : MaxAdapterResponseParameters {
    override fun getAdUnitId() = "max-$maxFormat"
    override fun getServerParameters() = Bundle().apply { putString("network_name", "CAS") }
    override fun getCustomParameters() = Bundle()
    override fun getLocalExtraParameters() = emptyMap<String, Any>()
    // The floor 0: the ads the CAS manager's stand-ins load carry no price.
    override fun getThirdPartyAdPlacementId() = "0"
    override fun getBidResponse(): String? = null
}

/**
 * The bridges' example (see README): `mvn -B -q test -Dtest=StartBridges -Dbridges -Dsurefire.failIfNoSpecifiedTests=false`
 * builds a CAS manager whose CAS ID is served by LevelPlay as its core unit, an Audience Network
 * unit (no fill) and a Google unit. The CAS manager loads a banner and an interstitial through
 * LevelPlay, whose part this example does (the LevelPlay stand-in's ads are shadowed here): its
 * waterfall is one CAS custom network instance, which loads through the CAS manager. Then it does
 * AppLovin MAX's part with CAS as a network of its waterfall: it loads a banner and an
 * interstitial through the CAS adapter MAX creates. The interstitials are shown. It prints what
 * reaches the listeners of MAX, of LevelPlay and of the app. Without -Dbridges it does nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = Application::class,
    instrumentedPackages = ["com.unity3d.mediation"],
    shadows = [StartBridges.LevelPlayBanner::class, StartBridges.LevelPlayInterstitial::class]
)
class StartBridges {

    @Test
    fun start() {
        assumeTrue("run with -Dbridges", System.getProperty("bridges") != null)
        val casId = RuntimeEnvironment.getApplication().packageName
        val params = """"params":{"banner_id":"1","inter_id":"2","banner_AdUnit":"1","inter_AdUnit":"2"}"""
        MediationSettingsServer.register(
            casId,
            """{"units":[{"label":"Core","network":14,"cpm":0.0,$params},""" +
                """{"label":"Facebook","network":9,"cpm":2.0,$params},{"label":"Google","network":0,"cpm":1.0,$params}]}"""
        )
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var built = false
        CAS.buildManager().setCasId(casId).setListener { built = true }.build(activity)
        await { built }

        levelPlayBanner(activity, casId)
        levelPlayInterstitial(activity, casId)
        // The CAS adapter in MAX loads for the CAS ID whose manager handed its last load to a core
        // unit (here LevelPlay's above).
        max(activity, MaxAdFormat.BANNER)
        max(activity, MaxAdFormat.INTERSTITIAL)
        lines.forEach(::println)
    }

    /** The app's CAS banner, which the CAS manager loads through LevelPlay. */
    private fun levelPlayBanner(activity: Activity, casId: String) {
        val banner = BannerView2(activity, casId)
        banner.adListener = object : BannerListener {
            override fun onAdViewLoaded(view: BannerView2) {
                lines += "  app's banner listener: onAdViewLoaded"
            }

            override fun onAdViewFailed(view: BannerView2, error: AdError) {
                lines += "  app's banner listener: onAdViewFailed($error)"
            }

            override fun onAdViewImpression(view: BannerView2, impression: AdImpression) {
                lines += "  app's banner listener: onAdViewImpression(${AdNetwork.getName(impression.getNetworkId())})"
            }
        }
        banner.isAutoloadEnabled = false
        (activity.window.decorView as ViewGroup).addView(banner)
        step("CAS manager loads through LevelPlay: Banner") { banner.load() }
    }

    /** The app's CAS interstitial, which the CAS manager loads through LevelPlay, then shown. */
    private fun levelPlayInterstitial(activity: Activity, casId: String) {
        val ad = InterstitialScreenAd(activity, casId)
        (ad.adRequest as ScreenAdRequest).screenAdListener = object : ScreenAdContentCallback() {
            override fun onAdLoaded(ad: AdContentInfo) {
                lines += "  app's interstitial listener: onAdLoaded(${AdNetwork.getName(ad.getSourceId())})"
            }

            override fun onAdFailedToLoad(format: AdFormat, error: AdError) {
                lines += "  app's interstitial listener: onAdFailedToLoad($error)"
            }

            override fun onAdShowed(ad: AdContentInfo) {
                lines += "  app's interstitial listener: onAdShowed"
            }

            override fun onAdDismissed(ad: AdContentInfo) {
                lines += "  app's interstitial listener: onAdDismissed"
            }
        }
        step("CAS manager loads through LevelPlay: Interstitial") { ad.loadAd(activity, 0) }
        step("CAS manager shows it") { ad.show(activity, false) }
        step("The user closes it") { ShadowDialog.getLatestDialog().dismiss() }
    }

    /**
     * MAX's part for a CAS unit of its waterfall, whose placement id is its floor: MAX creates the
     * CAS adapter and calls its load entry point of the format with its listener, and shows the
     * interstitial.
     */
    private fun max(activity: Activity, maxFormat: MaxAdFormat) {
        val adapter = CASBridgeMediationAdapter(activity)
        val params = maxParams(maxFormat)
        if (maxFormat == MaxAdFormat.BANNER) {
            val listener = printing(MaxAdViewAdapterListener::class.java, "MAX banner listener")
            step("MAX loads: Banner") { adapter.loadAdViewAd(params, maxFormat, activity, listener) }
        } else {
            val listener = printing(MaxInterstitialAdapterListener::class.java, "MAX interstitial listener")
            step("MAX loads: Interstitial") { adapter.loadInterstitialAd(params, activity, listener) }
            lines += "  CAS manager's ad: " + (adapter.activeAd?.let { AdNetwork.getName(it.sourceId) } ?: "none")
            step("MAX shows it") { adapter.showInterstitialAd(params, activity, listener) }
            step("The user closes it") { ShadowDialog.getLatestDialog().dismiss() }
        }
        adapter.onDestroy()
    }

    /**
     * LevelPlay's part for its ad of the app's ad unit: its waterfall is one CAS custom network
     * instance, whose name is its floor (0: the ads the CAS manager's stand-ins load carry no
     * price). LevelPlay creates the instance, loads and shows it with its listener, and tells the
     * app's listener of its ad what the instance reported.
     */
    class LevelPlayPart<T : AdapterAdListener>(
        type: Class<T>,
        name: String,
        report: LevelPlayPart<T>.(String, Array<Any?>) -> Unit
    ) {
        private val instance = CASCustomAdapter()
        private var adUnitId = ""
        private var adData = AdData(emptyMap(), emptyMap())
        val info = LevelPlayAdInfo("1", "CAS.ai", "0", "0", null, 0.0, "BID")
        private val listener: T = printing(type, name) { method, args -> report(method, args) }

        fun error(code: Any?, message: Any?) = LevelPlayAdError(adUnitId, code as Int, message as String?)

        fun load(adUnitId: String) {
            this.adUnitId = adUnitId
            adData = AdData(mapOf("instanceName" to "0"), mapOf("adUnitId" to adUnitId))
            instance.loadAd(adData, listener)
        }

        fun show() = instance.showAd(adData, listener as AdapterAdInteractionListener)
    }

    @Implements(LevelPlayBannerAdView::class, isInAndroidSdk = false)
    class LevelPlayBanner : ShadowViewGroup() {
        @RealObject
        private lateinit var view: LevelPlayBannerAdView
        private var appListener: LevelPlayBannerAdViewListener? = null
        private val part = LevelPlayPart(AdapterAdViewListener::class.java, "LevelPlay banner listener") { method, args ->
            when (method) {
                "onAdLoadSuccess" -> {
                    view.addView(args[0] as View, args[1] as FrameLayout.LayoutParams)
                    appListener?.onAdLoaded(info)
                }
                "onAdLoadFailed" -> appListener?.onAdLoadFailed(error(args[1], args[2]))
            }
        }

        @Implementation
        fun setBannerListener(listener: LevelPlayBannerAdViewListener) {
            appListener = listener
        }

        @Implementation
        fun loadAd() = part.load(ReflectionHelpers.getField(view, "adUnitId"))
    }

    @Implements(LevelPlayInterstitialAd::class, isInAndroidSdk = false)
    class LevelPlayInterstitial {
        @RealObject
        private lateinit var ad: LevelPlayInterstitialAd
        private var appListener: LevelPlayInterstitialAdListener? = null
        private val part = LevelPlayPart(AdapterAdInteractionListener::class.java, "LevelPlay interstitial listener") { method, args ->
            when (method) {
                "onAdLoadSuccess" -> appListener?.onAdLoaded(info)
                "onAdLoadFailed" -> appListener?.onAdLoadFailed(error(args[1], args[2]))
                "onAdShowSuccess" -> appListener?.onAdDisplayed(info)
                "onAdShowFailed" -> appListener?.onAdDisplayFailed(error(args[0], args[1]), info)
                "onAdClosed" -> appListener?.onAdClosed(info)
            }
        }

        @Implementation
        fun setListener(listener: LevelPlayInterstitialAdListener) {
            appListener = listener
        }

        @Implementation
        fun loadAd() = part.load(ReflectionHelpers.getField(ad, "adUnitId"))

        @Implementation
        fun showAd(activity: Activity) = part.show()
    }

    companion object {
        private val lines = Collections.synchronizedList(mutableListOf<String>())

        /** Does the step, then waits for the calls it brings to the listeners. */
        private fun step(title: String, action: () -> Unit) {
            lines += title
            val before = lines.size
            action()
            await { lines.size > before }
            // Later calls (a banner's display) reach the listeners on the next turns of the looper.
            val settled = System.currentTimeMillis() + 500
            await { System.currentTimeMillis() > settled }
        }

        /** A listener of the interface that prints each call it gets, then hands it on. */
        private fun <T> printing(
            type: Class<T>,
            name: String,
            then: (String, Array<Any?>) -> Unit = { _, _ -> }
        ): T = type.cast(
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
                when (method.name) {
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args?.get(0)
                    "toString" -> name
                    else -> {
                        lines += "  $name: ${method.name}(${args.orEmpty().joinToString(transform = ::describe)})"
                        then(method.name, args ?: emptyArray())
                        null
                    }
                }
            }
        )

        private fun describe(arg: Any?): String = when (arg) {
            is View -> arg.javaClass.simpleName
            is ViewGroup.LayoutParams -> "${arg.width}x${arg.height}"
            is MaxAdapterError -> "${arg.code} ${arg.message}"
            is Bundle -> arg.keySet().sorted().joinToString(prefix = "{", postfix = "}") { "$it=${arg.get(it)}" }
            else -> arg.toString()
        }

        /** Turns the looper until done, letting the mediation's background thread finish first. */
        private fun await(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 20_000
            do {
                MainExecutor.awaitResult(60_000) { null }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            } while (!done() && System.currentTimeMillis() < deadline)
        }
    }
}
