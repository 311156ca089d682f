/*
 * Supplies Koin with an AppSignatureInfo; each p1.get() takes its type from the constructor
 * parameter it fills.
 */
package ru.garrimex.guitarsongs.core

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ru.garrimex.platform.AppSignatureInfo

class AppSignatureInfoSingleton : (Scope, ParametersHolder) -> AppSignatureInfo {

    override fun invoke(p1: Scope, p2: ParametersHolder): AppSignatureInfo {
        return AppSignatureInfo(p1.get(), p1.get())
    }
}
