/*
 * The main screen's interactor, which only passes its Koin scope on to BaseInteractor.
 */
package ru.garrimex.guitarsongs.core.screens.main.interactors

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor

class MainInteractor (scope: Scope) : BaseInteractor(scope)
