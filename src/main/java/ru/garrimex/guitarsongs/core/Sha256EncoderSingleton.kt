/*
 * Returns a new Sha256Encoder from its no-argument constructor, reading nothing from the scope or
 * parameters.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.platform.Sha256Encoder

class Sha256EncoderSingleton : (Scope, ParametersHolder) -> Sha256Encoder {

    override fun invoke(p1: Scope, p2: ParametersHolder): Sha256Encoder {
        return Sha256Encoder()
    }
}
