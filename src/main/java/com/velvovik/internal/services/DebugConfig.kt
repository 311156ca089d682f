package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import com.velvovik.internal.WeakAdapterHolder
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.PrivacySettings
import com.velvovik.mediation.ServiceInfo
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.android.AdsDebugConfig
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The mediation's shared services: the application context and the tracked activity, the
 * network state, auto show blocking, the impression count and the stored preferences.
 */
object DebugConfig {

    class State {
        @Volatile
        @JvmField
        var appContext: Application? = null
    }

    class ScreenState {
        @Volatile
        @JvmField
        var isAppPaused = false
    }

    class ActivityTracker : Application.ActivityLifecycleCallbacks {
        @JvmField
        val lastActivity = WeakAdapterHolder(null)

        fun getActivity(): Activity? = lastActivity.reference?.get() as Activity?

        fun getContext(): Context = getActivity() ?: contextService.getApplication()

        override fun onActivityResumed(activity: Activity) {
            lastActivity.reference = WeakReference(activity)
            screenState.isAppPaused = false
            val tasks = synchronized(postponed) { postponed.toList().also { postponed.clear() } }
            for (task in tasks) MainExecutor.execute(task)
        }

        override fun onActivityPaused(activity: Activity) {
            screenState.isAppPaused = true
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (getActivity() === activity) lastActivity.reference = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /** Attaches the application, once per application object, and tracks its activities. */
    class ContextHolder {
        fun attach(context: Context) {
            val app = context.applicationContext as Application
            if (state.appContext !== app) {
                state.appContext = app
                app.registerActivityLifecycleCallbacks(activityTracker)
            }
            if (context is Activity) activityTracker.lastActivity.reference = WeakReference(context)
        }
    }

    class AutoShowController {
        @JvmField
        val lock = Any()
        @JvmField
        val activeShowTasks = ArrayDeque<WeakReference<*>>()
        @Volatile
        @JvmField
        var blockedUntil = 0L
    }

    class NetworkState {
        fun isConnected(): Boolean {
            val manager = state.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return true
            return manager.activeNetwork != null
        }
    }

    class Environment {
        /** Long penalties apply outside test mode. */
        fun useLongPenalty(): Boolean = !isTestModeEnabled()
    }

    /** Counts the shown impressions and the revenue they brought. */
    class ImpressionTracker {
        fun track(ad: MediationAd) {
            impressionDepth++
            totalRevenueMicros += (ad.cpm * 1000).toLong()
        }
    }

    class AdMonitor {
        private val ads = ArrayList<WeakReference<MediationAd>>()

        fun register(ad: MediationAd) = synchronized(ads) {
            ads.removeAll { it.get() == null }
            ads.add(WeakReference(ad))
        }
    }

    /** The consent form shown on initialisation, when the service has one. */
    class ConsentForm {
        private var activity: Activity? = null
        private var privacyPolicyUrl: String? = null
        private var debugGeography = 0
        private var forceTesting = false
        private var dismissListener: ConsentFlow.OnDismissListener? = null

        fun setDismissListener(listener: ConsentFlow.OnDismissListener) {
            dismissListener = listener
        }

        fun setActivity(activity: Activity) {
            this.activity = activity
        }

        fun setPrivacyPolicyUrl(url: String) {
            privacyPolicyUrl = url
        }

        fun setDebugGeography(geography: Int) {
            debugGeography = geography
        }

        fun setForceTesting(force: Boolean) {
            forceTesting = force
        }
    }

    class Consent {
        @JvmField
        var flow: ConsentForm? = null
    }

    class DeviceInfo {
        /** The HTTP user agent of the device. */
        val userAgent: String? get() = System.getProperty("http.agent")
    }

    class RegionInfo {
        /** Country of the device's locale, null when the locale names none. */
        val countryCode: String? get() = Locale.getDefault().country.ifEmpty { null }
    }

    @JvmField
    val state = State()
    @JvmField
    val screenState = ScreenState()
    @JvmField
    val activityTracker = ActivityTracker()
    @JvmField
    val contextHolder = ContextHolder()
    @JvmField
    val autoShowController = AutoShowController()
    @JvmField
    val network = NetworkState()
    @JvmField
    val environment = Environment()
    @JvmField
    val impressionTracker = ImpressionTracker()
    private val adMonitor = AdMonitor()

    @JvmField
    val consent = Consent()
    @JvmField
    val deviceInfo = DeviceInfo()
    @JvmField
    val regionInfo = RegionInfo()

    /** False in a second process of the app, where the mediation loads nothing. */
    @Volatile
    @JvmField
    var mainProcess = true

    /** Extra settings of the manager's builder, by key. */
    @JvmField
    val extras = HashMap<Any, Any>()

    @Volatile
    @JvmField
    var userId: String? = null

    /** Tasks held back while the app is in the background; run once an activity resumes. */
    private val postponed = ArrayList<Runnable>()

    @Volatile
    @JvmField
    var impressionDepth = 0
    @Volatile
    @JvmField
    var totalRevenueMicros = 0L
    @Volatile
    private var testMode = false

    @JvmField
    val contextService: ContextService = object : ContextService {
        override fun getApplication(): Application = state.appContext ?: throw IllegalStateException("Application context not found")
        override fun getActivity(): Activity? = activityTracker.getActivity()
    }

    @JvmField
    val serviceInfo: ServiceInfo = object : ServiceInfo {}

    @JvmField
    val privacy: PrivacySettings = object : PrivacySettings {
        /** The app passes no consent to the mediation, so it is unknown. */
        override fun getConsent(networkId: Int): Boolean? = null

        override val dataSaleOptOut: Boolean? = null
    }

    fun getAdMonitor(): AdMonitor = adMonitor

    /** Attaches the application context of the manager being built. */
    fun initialize(context: Context) {
        contextHolder.attach(context)
    }

    /**
     * While the app is in the background the task is held and true returned; it runs when an
     * activity resumes.
     */
    fun postpone(task: Runnable): Boolean {
        if (!screenState.isAppPaused) return false
        synchronized(postponed) { postponed.add(task) }
        return true
    }

    /** Network requests and responses are logged in debug mode. */
    fun isNetworkLogEnabled(): Boolean = isDebugMode()

    fun isDebugMode(): Boolean = AdsDebugConfig.settings.debugMode

    fun isEnabled(): Boolean = state.appContext != null

    fun isTestModeEnabled(): Boolean = testMode

    fun setTestMode(enabled: Boolean) {
        testMode = enabled
    }

    fun preferences(): SharedPreferences =
        contextService.getApplication().getSharedPreferences("velvovik_ads", Context.MODE_PRIVATE)

    /** Seconds left before the next load may start: the service sets no pause between loads. */
    fun remainingLoadTime(): Int = 0
}
