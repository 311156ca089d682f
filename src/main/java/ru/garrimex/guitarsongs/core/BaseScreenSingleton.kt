/*
 * Creates a MaintenanceTaskInteractor from two dependencies looked up in the scope p1.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.MaintenanceTaskInteractor

class BaseScreenSingleton : (Scope, ParametersHolder) -> MaintenanceTaskInteractor {

    override fun invoke(p1: Scope, p2: ParametersHolder): MaintenanceTaskInteractor {
        // Koin throws at this call if either type has no definition.
        return MaintenanceTaskInteractor(p1.get(), p1.get())
    }
}
