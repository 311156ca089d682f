/*
 * Returns a new ScopeHolder on every invoke, made with its no-argument constructor and without
 * touching the scope or parameters.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.taskmanager.ScopeHolder

class TaskManagerFactory : (Scope, ParametersHolder) -> ScopeHolder {

    override fun invoke(p1: Scope, p2: ParametersHolder): ScopeHolder {
        return ScopeHolder()
    }
}
