/*
 * Creates a Base64Codec with its no-argument constructor; neither the scope nor the parameters are
 * read.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.platform.Base64Codec

class PlatformSingleton : (Scope, ParametersHolder) -> Base64Codec {

    override fun invoke(p1: Scope, p2: ParametersHolder): Base64Codec {
        return Base64Codec()
    }
}
