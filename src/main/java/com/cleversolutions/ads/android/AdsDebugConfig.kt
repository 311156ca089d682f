package com.cleversolutions.ads.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener

/**
 * Global entry of the ads SDK: the settings, targeting options and the last built manager.
 */
object AdsDebugConfig {

    @JvmField
    val settings = DebugSettings()

    @JvmField
    val targeting = TargetingOptions()

    /** The last manager built in the main process. */
    @JvmStatic
    var manager: AdManager? = null

    /** Unit used by banners that were given no CAS ID. */
    @JvmStatic
    val defaultUnit: AdManager? get() = manager

    @JvmStatic
    val debugSettings: DebugSettings get() = settings

    @JvmStatic
    fun buildManager(): Builder = ServiceBuilder()

    /** Version of the ads SDK, reported to the networks. */
    @JvmStatic
    fun getSDKVersion(): String = "1.0.0"

    class DebugSettings {
        @JvmField
        var debugMode = false

        /** Loading mode; 5 is manual loading, where nothing reloads by itself. */
        @JvmField
        var testMode = 2

        @JvmField
        var refreshInterval = 30

        @JvmField
        var autoShow = false

        @JvmField
        var muteVideo = false

        fun getDebugMode(): Boolean = debugMode

        fun defaultRefreshSec(): Int = refreshInterval

        fun isAutoShowEnabled(): Boolean = autoShow

        fun isMuteVideo(): Boolean = muteVideo

        companion object {
            fun getDebugMode(): Boolean = settings.debugMode
        }
    }

    class TargetingOptions {
        var keywords: Set<String>? = null
        var contentUrl: String? = null
    }

    interface Builder {
        fun setListener(listener: InitializationListener): Builder

        fun setAdTypes(vararg adTypes: AdType): Builder

        fun setTestMode(set: Boolean): Builder

        fun setCasId(casId: String): Builder

        fun build(context: Context): AdManager
    }

    /**
     * Builds the manager of the ad service. No ad network SDK is served to it, so the manager
     * only holds its CAS ID: it initialises with no networks and every load ends with no fill.
     */
    private class ServiceBuilder : Builder {
        private var listener: InitializationListener? = null
        private var casId = ""

        override fun setListener(listener: InitializationListener): Builder = apply {
            this.listener = listener
        }

        /** Formats and test mode only choose and set up networks, and there are none. */
        override fun setAdTypes(vararg adTypes: AdType): Builder = this

        override fun setTestMode(set: Boolean): Builder = this

        override fun setCasId(casId: String): Builder = apply { this.casId = casId }

        /** Returns at once; the listener is told on the main thread. */
        override fun build(context: Context): AdManager {
            val id = casId
            val built = object : AdManager {
                override fun getManagerId(): String = id
            }
            manager = built
            listener?.let {
                Handler(Looper.getMainLooper()).post {
                    it.onInitialisationComplete(InitialConfiguration(null, built, null, false, 0))
                }
            }
            return built
        }
    }
}

typealias AdsConfig = AdsDebugConfig
typealias SdkGlobals = AdsDebugConfig
typealias CasManager = AdsDebugConfig
typealias CAS = AdsDebugConfig
