package com.velvovik.internal.mediation

import android.util.SparseArray
import com.velvovik.internal.content.ParameterStore
import com.velvovik.mediation.core.MediationAdapter
import com.cleversolutions.ads.AdNetwork

/**
 * One ad network known to the mediation, by its id. Id 32 is a custom network, 33 the mediation
 * itself. The network's adapter is created once, from its class name; a network whose adapter
 * class is missing gets InvalidAdapter.
 */
class NetworkSource private constructor(val networkId: Int) {

    private val settings = object : ParameterStore(null) {
        override val requestId: String
            get() = name
    }

    @Volatile
    private var adapter: MediationAdapter? = null

    /** Name reported by a custom network (id 32). */
    @JvmField
    var customName: String? = null

    val sourceId: Int
        get() = networkId

    val name: String
        get() = if (networkId == 33) "CAS" else AdNetwork.getName(networkId)

    /** Adapter version the remote configuration asks for. */
    val version: String
        get() = settings.getStringParameter("version") ?: ""

    fun getCustomName(): String = customName ?: name

    /** Settings of the network from the remote configuration. */
    fun getSettings(): ParameterStore = settings

    /**
     * The network's adapter, created on first use when create is true. An adapter class that
     * cannot be loaded gives InvalidAdapter.
     */
    fun obtainAdapter(create: Boolean): MediationAdapter? {
        adapter?.let { return it }
        if (!create) return null
        synchronized(this) {
            adapter?.let { return it }
            val created = try {
                val className = ADAPTER_CLASSES[networkId] ?: throw ClassNotFoundException()
                val instance = Class.forName(className).getDeclaredConstructor().newInstance() as MediationAdapter
                instance.config.setAdapter(networkId, instance)
                instance
            } catch (e: Throwable) {
                InvalidAdapter
            }
            adapter = created
            return created
        }
    }

    companion object {
        private val ADAPTER_CLASSES = mapOf(
            0 to "com.velvovik.adapters.google.GoogleAdapter",
            1 to "com.velvovik.adapters.vungle.VungleAdapter",
            3 to "com.velvovik.adapters.chartboost.ChartboostAdapter",
            4 to "com.velvovik.adapters.unity.UnityAdapter",
            5 to "com.velvovik.adapters.applovin.AppLovinAdapter",
            9 to "com.velvovik.adapters.facebook.FacebookAdapter",
            10 to "com.velvovik.adapters.inmobi.InMobiAdapter",
            11 to "com.velvovik.adapters.exchange.ExchangeAdapter",
            14 to "com.velvovik.adapters.ironsource.IronSourceAdapter",
            16 to "com.velvovik.adapters.hyprmx.HyprMXAdapter",
            19 to "com.velvovik.adapters.bigo.BigoAdapter",
            20 to "com.velvovik.adapters.ogury.OguryAdapter",
            23 to "com.velvovik.adapters.mintegral.MintegralAdapter",
            24 to "com.velvovik.adapters.pangle.PangleAdapter",
            25 to "com.velvovik.adapters.ysonetwork.YsoNetworkAdapter"
        )

        private val sources = SparseArray<NetworkSource>()

        /** The source of a network id, the same instance for every call. */
        @JvmStatic
        fun forNetwork(networkId: Int): NetworkSource = synchronized(sources) {
            sources.get(networkId) ?: NetworkSource(networkId).also { sources.put(networkId, it) }
        }

        /** The mediation's own source (id 33). */
        @JvmStatic
        fun getDefault(): NetworkSource = forNetwork(33)
    }
}
