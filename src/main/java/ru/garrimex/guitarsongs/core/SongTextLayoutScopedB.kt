/*
 * Builds a SongTextLayout exactly as SongTextLayoutScopedA does, from two scope-resolved
 * dependencies, ignoring the parameter holder.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.utils.SongTextLayout

class SongTextLayoutScopedB : (Scope, ParametersHolder) -> SongTextLayout {

    override fun invoke(p1: Scope, p2: ParametersHolder): SongTextLayout {
        return SongTextLayout(p1.get(), p1.get())
    }
}
