/*
 * Returns a new StateFlags on every invoke, built without dependencies; both arguments go unused.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.concurrency.StateFlags

class ConcurrencySingleton : (Scope, ParametersHolder) -> StateFlags {

    override fun invoke(p1: Scope, p2: ParametersHolder): StateFlags {
        return StateFlags()
    }
}
