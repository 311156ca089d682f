/*
 * Creates a GraphicsCache whose single constructor dependency is resolved from the scope p1; p2 is
 * unused.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.utils.GraphicsCache

class GraphicsCacheSingleton : (Scope, ParametersHolder) -> GraphicsCache {

    override fun invoke(p1: Scope, p2: ParametersHolder): GraphicsCache {
        return GraphicsCache(p1.get())
    }
}
