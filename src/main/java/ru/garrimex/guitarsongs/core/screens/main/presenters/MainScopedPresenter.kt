/*
 * Adds nothing to CompositePresenter; it only passes the given scope through.
 */
package ru.garrimex.guitarsongs.core.screens.main.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter

class MainScopedPresenter(scope: Scope) : CompositePresenter(scope)
