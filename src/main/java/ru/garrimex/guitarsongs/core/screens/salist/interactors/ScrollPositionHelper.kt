/*
 * Positions passed to setScrollPos are discarded, and getScrollPos always returns null.
 */
package ru.garrimex.guitarsongs.core.screens.salist.interactors

import ru.garrimex.guitarsongs.core.model.VersionInfo

object ScrollPositionHelper {
    fun getScrollPos(interactor: SaListInteractor): VersionInfo? = null

    fun setScrollPos(interactor: SaListInteractor, pos: VersionInfo) {
    }
}
