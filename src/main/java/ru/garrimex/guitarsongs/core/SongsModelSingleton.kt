/*
 * Creates a SongsModel whose five constructor arguments all come from p1.get(), each typed by the
 * parameter it fills.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.SongsModel

class SongsModelSingleton : (Scope, ParametersHolder) -> SongsModel {

    override fun invoke(p1: Scope, p2: ParametersHolder): SongsModel {
        return SongsModel(p1.get(), p1.get(), p1.get(), p1.get(), p1.get())
    }
}
