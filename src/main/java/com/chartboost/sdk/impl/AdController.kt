/*
 * Gathers session, scheduling, tracking and policy objects from a dependency container and passes
 * them to a nine-argument factory that builds an ad. The ad request is set up lazily from the ad
 * type and mediation, but the dispatcher and event queue initializers read it during construction,
 * so it is built at once. The state reference stays lazy until stateRef or createAd reads it.
 */
package com.chartboost.sdk.impl

import com.chartboost.sdk.Mediation
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.functions.Function9

internal class AdController(
    adType: AdType,
    private val adFactory: () -> Function9<
        EventDispatcher,
        EventQueue,
        SessionState,
        AtomicReference<SessionState.State>,
        ScheduledExecutorService,
        Tracker,
        Timer,
        AdPolicy,
        Any?,
        Any?,
        >,
    private val mediation: Mediation?,
    private val dependencies: DependencyContainer = DependencyContainer.b,
) {
    /**
     * Must be declared before dispatcher and eventQueue, because their initializers read its value
     * and property initializers run in declaration order.
     */
    private val requestHolder: Lazy<AdRequest> = lazy { createAdRequest(adType) }
    private val dispatcher: EventDispatcher = requestHolder.value.b()
    private val eventQueue: EventQueue = requestHolder.value.c()
    private val sessionState: SessionState = dependencies.d().c()
    private val stateHolder: Lazy<AtomicReference<SessionState.State>> = lazy { dependencies.a().b() }
    private val executor: ScheduledExecutorService = dependencies.g().b()
    private val timer: Timer = dependencies.a().k()
    private val policy: AdPolicy = dependencies.d().a()
    private val tracker: Tracker = EventTrackerFactory(dependencies.d()).a()

    val stateRef: AtomicReference<SessionState.State> by stateHolder
    val adRequest: AdRequest by requestHolder

    /**
     * Calls adFactory anew on each call; all arguments but the last are instances fixed at
     * construction, while the last is fetched from the container each time.
     */
    fun createAd(): Any? = adFactory().invoke(
        dispatcher,
        eventQueue,
        sessionState,
        stateRef,
        executor,
        tracker,
        timer,
        policy,
        dependencies.b().a(),
    )

    /**
     * Only the ad type and mediation come from the constructor; every other argument comes from
     * the container.
     */
    private fun createAdRequest(adType: AdType): AdRequest = AdRequest(
        dependencies.d(),
        dependencies.a(),
        adType,
        dependencies.l(),
        dependencies.j(),
        mediation,
        dependencies.h(),
        dependencies.b(),
    )
}
