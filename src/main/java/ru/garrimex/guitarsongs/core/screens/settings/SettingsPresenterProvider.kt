package ru.garrimex.guitarsongs.core.screens.settings

import org.koin.core.scope.Scope
import ru.garrimex.guitarsongs.core.screens.base.BaseScreen
import ru.garrimex.guitarsongs.core.screens.delegates.DisableAdsPresenter
import ru.garrimex.guitarsongs.core.screens.delegates.LanguageListPresenter
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection

/**
 * Resolves the presenter for each settings section from the Koin scope. Section presenters are
 * registered with setDelegate.
 */
class SettingsPresenterProvider(
    scope: Scope,
    screenModule: MainViewModel
) : BaseScreen(scope, screenModule) {

    /**
     * SystemSettings throws here. Its presenter has a different type and comes from
     * getBillingPresenter: prefsIntent opens that section in SystemSettingsFragment.
     */
    fun getPresenter(location: SettingsSection): SettingsPresenter = when (location) {
        SettingsSection.General -> createGeneralPresenter()
        SettingsSection.ViewSettings -> createViewSettingsPresenter()
        SettingsSection.SyncSettings -> createSyncSettingsPresenter()
        SettingsSection.SystemSettings -> throw IllegalStateException("Unexpected location for creating SystemSettingsPresenter")
        SettingsSection.DPadSettings -> createDPadSettingsPresenter()
        SettingsSection.MiscSettings -> createMiscSettingsPresenter()
    }
    private fun createGeneralPresenter(): SettingsPresenter3 =
        scope.get<SettingsPresenter3>().also {
            // The "Disable ads" entry of this section is handled by its own presenter.
            it.addDelegate(scope.get<DisableAdsPresenter>())
            // The song languages entry opens the same chooser as the song lists' menu.
            it.addDelegate(scope.get<LanguageListPresenter>())
            setDelegate(it)
        }
    private fun createViewSettingsPresenter(): SettingsPresenter {
        // This is the only presenter built directly instead of being resolved from the scope.
        val presenter = SettingsPresenter2(scope)
        setDelegate(presenter)
        return presenter
    }
    private fun createSyncSettingsPresenter(): SettingsPresenter =
        scope.get<SyncSettingsPresenter>().also {
            setDelegate(it)
        }

    /**
     * These presenters are returned without calling setDelegate.
     */
    fun getSystemSettingsPresenter(): AccountSyncPresenter =
        scope.get<AccountSyncPresenter>()
    private fun createDPadSettingsPresenter(): SettingsPresenter =
        scope.get<KeyBindingsPresenter>().also {
            // The Keys section's "Pedal and D-pad keys" entry is handled by the general presenter.
            it.addDelegate(scope.get<SettingsPresenter3>())
            setDelegate(it)
        }
    private fun createMiscSettingsPresenter(): SettingsPresenter4 =
        scope.get<SettingsPresenter4>().also {
            setDelegate(it)
        }
    fun getBillingPresenter(): BackupPresenter =
        scope.get<BackupPresenter>()
    fun getPremiumFeaturesPresenter(): PremiumFeaturesPresenter =
        scope.get<PremiumFeaturesPresenter>()
}
