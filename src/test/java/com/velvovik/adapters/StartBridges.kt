package com.velvovik.adapters

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.server.MediationSettingsServer
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdInteractionListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdViewListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.velvovik.adapters.applovin.core.AdapterHelper
import com.velvovik.adapters.applovin.core.BannerBridge
import com.velvovik.adapters.applovin.core.InterstitialAdapter
import com.velvovik.adapters.ironsource.core.AdBridge
import com.velvovik.adapters.ironsource.core.AdWrapper
import com.velvovik.adapters.ironsource.core.AdapterRegistry
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.mediation.api.MediationManager
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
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

/**
 * The bridges' example (see README): `mvn -B -q test -Dtest=StartBridges -Dbridges -Dsurefire.failIfNoSpecifiedTests=false`
 * builds a CAS manager whose CAS ID is served by an Audience Network unit (no fill) and a Google
 * unit, then does AppLovin MAX's part and LevelPlay's part with CAS as one of their networks: each
 * loads a banner and an interstitial through its bridge (applovin/core, ironsource/core) from the
 * CAS manager, and prints what reaches the bridge's listener and the network of the ad the CAS
 * manager loaded. Without -Dbridges it does nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartBridges {
    private val lines = Collections.synchronizedList(mutableListOf<String>())

    @Test
    fun start() {
        assumeTrue("run with -Dbridges", System.getProperty("bridges") != null)
        val casId = RuntimeEnvironment.getApplication().packageName
        val params = """"params":{"banner_id":"1","inter_id":"2","banner_AdUnit":"1","inter_AdUnit":"2"}"""
        MediationSettingsServer.register(
            casId,
            """{"units":[{"label":"Facebook","network":9,"cpm":2.0,$params},{"label":"Google","network":0,"cpm":1.0,$params}]}"""
        )
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var built = false
        CAS.buildManager().setCasId(casId).setListener { built = true }.build(activity)
        await { built }
        // The CAS ID that CAS records when it hands a load to MAX or LevelPlay as its core network.
        MainRegistry.currentCasId = casId

        max(activity, AdFormat.BANNER, MaxAdFormat.BANNER)
        max(activity, AdFormat.INTERSTITIAL, MaxAdFormat.INTERSTITIAL)
        levelPlay(AdFormat.BANNER, printing(AdapterAdViewListener::class.java, "LevelPlay banner listener"))
        levelPlay(AdFormat.INTERSTITIAL, printing(AdapterAdInteractionListener::class.java, "LevelPlay interstitial listener"))
        lines.forEach(::println)
    }

    /**
     * MAX's part for a CAS unit of its waterfall, whose placement id is its floor: the CAS adapter
     * with the format's bridge loads through the core bridge of the unit.
     */
    private fun max(context: Context, format: AdFormat, maxFormat: MaxAdFormat) {
        val adapter = CASBridgeMediationAdapter(context)
        adapter.wrapper = if (format.isAdView()) {
            BannerBridge(printing(MaxAdViewAdapterListener::class.java, "MAX banner listener"), format)
        } else {
            InterstitialAdapter(printing(MaxInterstitialAdapterListener::class.java, "MAX interstitial listener"))
        }
        val params = object : MaxAdapterResponseParameters {
            override fun getAdUnitId() = "max-" + format.getLabel()
            override fun getServerParameters() = Bundle().apply { putString("network_name", "CAS") }
            override fun getCustomParameters() = Bundle()
            override fun getLocalExtraParameters() = emptyMap<String, Any>()
            // The floor 0: the ads the CAS manager's stand-ins load carry no price.
            override fun getThirdPartyAdPlacementId() = "0"
            override fun getBidResponse(): String? = null
        }
        val core = AdapterHelper.getOrCreateAdapter(params)
        loadAndReport("MAX loads: ${format.getLabel()}", { adapter.activeAd }) {
            core.validateLoad(adapter, params)?.let(adapter::onLoadError) ?: core.load(adapter, params, format, maxFormat)
        }
    }

    /**
     * LevelPlay's part for a CAS instance of its waterfall, whose name is its floor: the CAS custom
     * network instance loads through the registry the CAS IronSource adapter registered its "Core"
     * unit's request in.
     */
    private fun levelPlay(format: AdFormat, listener: AdapterAdListener) {
        val request = MediationManager.createLoader(format)
        request.unit = MediationEntry("Core", NetworkSource.forNetwork(14))
        request.unitId = "levelplay-" + format.getLabel()
        AdapterRegistry.registerAdapter(request)
        // The CAS custom network instance LevelPlay creates for the instance: the bridge hands it
        // the wrapper of its floor.
        var floor: AdWrapper? = null
        val instance = object : AdBridge {
            override fun setWrapper(wrapper: AdWrapper) {
                floor = wrapper
            }
        }
        val adData = AdData(mapOf("instanceName" to "0"), mapOf("adUnitId" to request.unitId))
        loadAndReport("LevelPlay loads: ${format.getLabel()}", { floor?.appliedAd() }) {
            AdapterRegistry.load(adData, instance, listener)
        }
    }

    /** Starts the load, waits for its listener's answer, and names the CAS manager's ad. */
    private fun loadAndReport(title: String, loadedAd: () -> MediationAd?, load: () -> Unit) {
        lines += title
        val before = lines.size
        load()
        await { lines.size > before }
        // Later calls (a banner's display) reach the listener on the next turns of the looper.
        val settled = System.currentTimeMillis() + 500
        await { System.currentTimeMillis() > settled }
        lines += "  CAS manager's ad: " + (loadedAd()?.let { AdNetwork.getName(it.sourceId) } ?: "none")
    }

    /** A listener of the interface that prints each call it gets. */
    private fun <T> printing(type: Class<T>, name: String): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                "toString" -> name
                else -> {
                    lines += "  $name: ${method.name}(${args.orEmpty().joinToString(transform = ::describe)})"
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
