/*
 * Returns a fresh NonDbExecutor on every invoke and needs nothing from the scope or the passed
 * parameters.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.concurrency.NonDbExecutor

class ConcurrencyFactory : (Scope, ParametersHolder) -> NonDbExecutor {

    override fun invoke(p1: Scope, p2: ParametersHolder): NonDbExecutor {
        return NonDbExecutor()
    }
}
