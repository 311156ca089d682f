/*
 * Creates an XorTextCipher with one dependency resolved from the scope p1; the parameter holder p2
 * goes unused.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.utils.XorTextCipher

class UtilsSingleton : (Scope, ParametersHolder) -> XorTextCipher {

    override fun invoke(p1: Scope, p2: ParametersHolder): XorTextCipher {
        return XorTextCipher(p1.get())
    }
}
