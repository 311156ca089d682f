/*
 * Builds a PolicyConsentManager from five dependencies resolved in the scope p1.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.PolicyConsentManager

class PolicyConsentManagerSingleton : (Scope, ParametersHolder) -> PolicyConsentManager {

    override fun invoke(p1: Scope, p2: ParametersHolder): PolicyConsentManager {
        // The type of each get() is inferred from the constructor slot it fills.
        return PolicyConsentManager(p1.get(), p1.get(), p1.get(), p1.get(), p1.get())
    }
}
