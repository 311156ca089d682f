/*
 * Lets the Back menu action count as available whenever an interstitial ad is ready, and otherwise
 * leaves the decision for every action to CompositePresenter.
 */
package ru.garrimex.guitarsongs.core.screens.base.presenters

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.interactors.AdsInteractor

class AdsBackPresenter(
    scope: Scope,
    private val adsInteractor: AdsInteractor
) : CompositePresenter(scope) {
    override fun isFeatureAvailable(action: MenuAction): Boolean {
        if (action == MenuAction.Back) {
            if (adsInteractor.isInterstitialReady()) {
                return true
            }
        }
        return super.isFeatureAvailable(action)
    }
}
