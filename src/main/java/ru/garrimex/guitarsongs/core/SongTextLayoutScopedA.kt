/*
 * Builds a SongTextLayout from two dependencies resolved in the scope p1; the parameter holder p2
 * is ignored.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.utils.SongTextLayout

class SongTextLayoutScopedA : (Scope, ParametersHolder) -> SongTextLayout {

    override fun invoke(p1: Scope, p2: ParametersHolder): SongTextLayout {
        return SongTextLayout(p1.get(), p1.get())
    }
}
