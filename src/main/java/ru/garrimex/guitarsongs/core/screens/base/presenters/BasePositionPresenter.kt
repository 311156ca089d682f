/*
 * Stores a position, then asks the currently attached view, if any, to show its error dialog.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope

abstract class BasePositionPresenter(scope: Scope) : BasePresenter2(scope) {
    private var position = 0

    fun setPosition(position: Int) {
        this.position = position
        val view = currentView
        view?.showErrorDialog()
    }
}
