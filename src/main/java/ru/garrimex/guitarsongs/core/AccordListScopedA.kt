/*
 * Builds an AccordImageFactory from two dependencies that Koin resolves in the scope p1. The
 * parameter holder p2 is ignored.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordImageFactory

class AccordListScopedA : (Scope, ParametersHolder) -> AccordImageFactory {

    override fun invoke(p1: Scope, p2: ParametersHolder): AccordImageFactory {
        // Each p1.get() takes its type from the constructor parameter it fills.
        return AccordImageFactory(p1.get(), p1.get())
    }
}
