/*
 * Creates an AnalyticsTrackerImpl whose three constructor arguments Koin resolves from the scope
 * p1, ignoring the parameters in p2.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.AnalyticsTrackerImpl

class AnalyticsSingleton : (Scope, ParametersHolder) -> AnalyticsTrackerImpl {

    override fun invoke(p1: Scope, p2: ParametersHolder): AnalyticsTrackerImpl {
        return AnalyticsTrackerImpl(p1.get(), p1.get(), p1.get())
    }
}
