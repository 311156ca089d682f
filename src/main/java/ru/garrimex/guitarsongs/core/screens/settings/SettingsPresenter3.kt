/*
 * Sends settings menu actions to the router and hands every other action to the parent presenter.
 * It also configures filter views from the deviceModel setting.
 */
package ru.garrimex.guitarsongs.core.screens.settings

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.analytics.logUsage
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter

class SettingsPresenter3(scope: Scope, private val router: SettingsRouter) :
	CompositePresenter(scope), SettingsPresenter {

	init {
		// The handler returns true only for a FilterView, meaning it has dealt with that view. The
		// flag passed with ShowPremiumFeatures is true unless deviceModel is "pro".
		registerViewHandler { view ->
			if (view is FilterView) {
				view.setSortOrder(
					MenuAction.ShowPremiumFeatures, settings.deviceModel != "pro"
				)
				true
			} else {
				false
			}
		}
	}

	/**
	 * Each action handled here returns true. For example, ShowDbInfo navigates back and
	 * ShowDPadKeys opens restore.
	 */
	override fun isFeatureAvailable(action: MenuAction): Boolean {
		when (action) {
			MenuAction.ShowPremiumFeatures -> {
				router.navigateToSupport()
				return true
			}
			MenuAction.ShowDbInfo -> {
				router.navigateBack()
				return true
			}
			MenuAction.ShowDPadKeys -> {
				router.navigateToRestore()
				return true
			}
			MenuAction.InviteFriend -> {
				val subject: String = resources.inviteSubject()
				val googleApp = "https://play.google.com/store/apps/details?id=ru.garrimex.guitarsongs"
				val huaweiApp = "https://play.google.com/store/apps/details?id=ru.garrimex.guitarsongs.vint"
				// Only "rus" picks the plain package link. Any other value, including "pro", picks
				// the ".vint" one.
				val appLink = if (settings.deviceModel == "rus") googleApp else huaweiApp
				val body: String = resources.inviteText(
					appLink,
					"https://play.google.com/store/apps/details?id=ru.garrimex.guitarsongs.donate"
				)

				router.openChooser(subject, body)

				// Usage is logged only after the chooser has been opened.
				analytics.logUsage("Set", "InviteFriend")
				return true
			}
			else -> return super.isFeatureAvailable(action)
		}
	}
}
