package com.cleversolutions.ads.android

import android.content.Context
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.InitializationListener
import com.velvovik.internal.mediation.ManagerBuilder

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
    fun buildManager(): Builder = ManagerBuilder()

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
}

typealias AdsConfig = AdsDebugConfig
typealias SdkGlobals = AdsDebugConfig
typealias CasManager = AdsDebugConfig
typealias CAS = AdsDebugConfig
