/*
 * Builds an AccordImageFactory the same way as AccordListScopedA: both constructor arguments come
 * from the scope, and p2 goes unused.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordImageFactory

class AccordListScopedB : (Scope, ParametersHolder) -> AccordImageFactory {

    override fun invoke(p1: Scope, p2: ParametersHolder): AccordImageFactory {
        return AccordImageFactory(p1.get(), p1.get())
    }
}
