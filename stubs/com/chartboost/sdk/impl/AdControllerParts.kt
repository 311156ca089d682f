// Stand-in for the internal classes of the Chartboost SDK (com.chartboost.sdk.impl, not served by
// the registries) that its AdController wires together: the dependency container and the parts it
// hands out, the ad request and the session state. The one-letter members keep the SDK's names.
package com.chartboost.sdk.impl

import com.chartboost.sdk.Mediation
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference

enum class AdType { INTERSTITIAL, REWARDED_VIDEO, BANNER }

class EventDispatcher

class EventQueue

class Tracker

class Timer

class AdPolicy

class SessionState {
    enum class State { NOT_STARTED, STARTED }
}

/** Builds the tracker of ad events for the SDK's session. */
class EventTrackerFactory(private val sdk: DependencyContainer.SdkComponent) {
    fun a(): Tracker = Tracker()
}

class AdRequest(
    private val sdk: DependencyContainer.SdkComponent,
    private val app: DependencyContainer.AppComponent,
    val adType: AdType,
    private val network: Any,
    private val cache: Any,
    private val mediation: Mediation?,
    private val renderer: Any,
    private val tracking: DependencyContainer.TrackingComponent
) {
    private val dispatcher = EventDispatcher()
    private val queue = EventQueue()
    fun b(): EventDispatcher = dispatcher
    fun c(): EventQueue = queue
}

/** The SDK's parts, created once and shared by every ad. */
class DependencyContainer private constructor() {
    class AppComponent {
        private val state = AtomicReference(SessionState.State.NOT_STARTED)
        private val timer = Timer()
        fun b(): AtomicReference<SessionState.State> = state
        fun k(): Timer = timer
    }

    class SdkComponent {
        private val session = SessionState()
        private val policy = AdPolicy()
        fun c(): SessionState = session
        fun a(): AdPolicy = policy
    }

    class ExecutorComponent {
        private val executor by lazy { Executors.newSingleThreadScheduledExecutor() }
        fun b(): ScheduledExecutorService = executor
    }

    class TrackingComponent {
        fun a(): Any? = null
    }

    private val app = AppComponent()
    private val sdk = SdkComponent()
    private val executors = ExecutorComponent()
    private val tracking = TrackingComponent()
    private val network = Any()
    private val cache = Any()
    private val renderer = Any()

    fun a(): AppComponent = app
    fun d(): SdkComponent = sdk
    fun g(): ExecutorComponent = executors
    fun b(): TrackingComponent = tracking
    fun l(): Any = network
    fun j(): Any = cache
    fun h(): Any = renderer

    companion object {
        @JvmField
        val b = DependencyContainer()
    }
}
