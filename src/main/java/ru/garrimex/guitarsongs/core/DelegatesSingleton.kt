/*
 * Builds a BillingAdsDelegate from eight dependencies resolved in the scope p1.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.delegates.BillingAdsDelegate

class DelegatesSingleton : (Scope, ParametersHolder) -> BillingAdsDelegate {

    override fun invoke(p1: Scope, p2: ParametersHolder): BillingAdsDelegate {
        // Each get() takes its type from the constructor parameter in its position, and any
        // unresolved type makes Koin throw here.
        return BillingAdsDelegate(p1.get(), p1.get(), p1.get(), p1.get(), p1.get(), p1.get(), p1.get(), p1.get())
    }
}
