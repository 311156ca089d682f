/*
 * Forwards a menu action to the parent presenter's isFeatureAvailable after logging it at debug
 * level; the Boolean that call returns is not used.
 */
package ru.garrimex.guitarsongs.core.screens.general.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.screens.base.interactors.BaseInteractor
import ru.garrimex.guitarsongs.core.screens.base.interactors.KoinAware
import ru.garrimex.guitarsongs.core.screens.base.presenters.AdsBackPresenter

class ParentActionPresenter(scope: Scope, private val parentPresenter: AdsBackPresenter) : BaseInteractor(scope),
    KoinAware{

    fun dispatchAction(action: MenuAction) {
        debug(logger,"DoAction $action")
        parentPresenter.isFeatureAvailable(action)
    }

}
