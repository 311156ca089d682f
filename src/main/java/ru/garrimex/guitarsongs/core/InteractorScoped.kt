/*
 * Builds a MessageInteractor from two dependencies fetched from whichever scope Koin passes in as
 * p1; the parameters are ignored.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.interactors.MessageInteractor

class InteractorScoped : (Scope, ParametersHolder) -> MessageInteractor {

    override fun invoke(p1: Scope, p2: ParametersHolder): MessageInteractor {
        return MessageInteractor(p1.get(), p1.get())
    }
}
