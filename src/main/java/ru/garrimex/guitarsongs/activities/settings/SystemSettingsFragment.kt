/*
 * Hosts the system settings Compose screen, whose presenter comes from
 * mainPresenter.settings.getBillingPresenter and is typed as BackupPresenter. The title is set
 * through setQuery, and the composition lasts as long as the fragment's view lifecycle. Every
 * resume sends SettingsEvent.Reset to the presenter.
 */
package ru.garrimex.guitarsongs.activities.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.settings.BackupPresenter
import ru.garrimex.guitarsongs.core.screens.settings.SettingsEvent
import ru.garrimex.guitarsongs.core.screens.settings.SystemSettingsScreen

class SystemSettingsFragment : BaseFragment(), NamedItem {
    /**
     * Assigned in onCreateView and read in onResume, which always runs after the view exists.
     */
    private lateinit var viewModel: BackupPresenter
    override fun getName(): String = "SystemSettings"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val pref = preferences
        // Unlike the other settings fragments, the title is set through setQuery and not through
        // the activity's setTitle.
        setQuery(pref.systemSettingsTitle())
        viewModel = mainPresenter.settings.getBillingPresenter()
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { SystemSettingsScreen(viewModel = viewModel) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset is sent on every resume, including the first one.
        viewModel.handleEvent(SettingsEvent.Reset)
    }
}
