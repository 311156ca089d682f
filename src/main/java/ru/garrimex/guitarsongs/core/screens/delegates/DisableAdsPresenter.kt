/*
 * Adds a disable-ads menu entry whose flag follows the purchase state, and turns a tap on that
 * entry into a purchase action dispatched through the parent action presenter.
 */
package ru.garrimex.guitarsongs.core.screens.delegates

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter2
import ru.garrimex.guitarsongs.core.screens.general.presenters.ParentActionPresenter

class DisableAdsPresenter(
    scope: Scope,
    private val actionControlInteractor: ParentActionPresenter
) : BasePresenter2(scope) {

    override fun onStart() {
        // The flag is the inverse of feature availability: it stays true until DisableAds is
        // unlocked.
        val hasAd = !filesInteractor.isAvailableFor(PurchaseFeature.DisableAds)
        currentView?.setSortOrder(MenuAction.DisableAds, hasAd)
    }

    override fun isFeatureAvailable(action: MenuAction):Boolean {
        when(action) {
            MenuAction.DisableAds -> {
                // Returning true marks the action as handled here; every other action falls
                // through to the base class.
                actionControlInteractor.dispatchAction(MenuAction.BuyDisableAdsFeature)
                return true
            }
            else -> return super.isFeatureAvailable(action)
        }
    }
}
