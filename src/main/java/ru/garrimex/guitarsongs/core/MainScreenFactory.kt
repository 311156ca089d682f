/*
 * Returns a new KoinScopeHolder on every invoke, constructed with no arguments and without using
 * the scope or parameters.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.main.KoinScopeHolder

class MainScreenFactory : (Scope, ParametersHolder) -> KoinScopeHolder {

    override fun invoke(p1: Scope, p2: ParametersHolder): KoinScopeHolder {
        return KoinScopeHolder()
    }
}
