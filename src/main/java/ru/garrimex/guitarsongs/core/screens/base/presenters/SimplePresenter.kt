/*
 * Adds nothing to CompositePresenter beyond passing the Koin scope through.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope

class SimplePresenter(scope: Scope) : CompositePresenter(scope) {
}
