/*
 * Creates an EventBroadcaster with no arguments, so neither the scope nor the parameter holder is
 * used.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster

class BroadcastSingleton : (Scope, ParametersHolder) -> EventBroadcaster {

    override fun invoke(p1: Scope, p2: ParametersHolder): EventBroadcaster {
        return EventBroadcaster()
    }
}
