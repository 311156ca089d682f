/*
 * Builds a DbActionModel from four dependencies resolved in the scope p1, each typed by its
 * constructor slot.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.model.DbActionModel

class DbActionModelSingleton : (Scope, ParametersHolder) -> DbActionModel {

    override fun invoke(p1: Scope, p2: ParametersHolder): DbActionModel {
        return DbActionModel(p1.get(), p1.get(), p1.get(), p1.get())
    }
}
