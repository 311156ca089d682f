/*
 * A composite presenter that adds nothing to CompositePresenter beyond taking its scope.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope

class DefaultPresenter(
    scope: Scope,
) : CompositePresenter(scope)
