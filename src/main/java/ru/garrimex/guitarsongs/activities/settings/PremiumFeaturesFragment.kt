/*
 * Hosts the premium features Compose screen inside a fragment. In onCreateView it gets the
 * presenter from mainPresenter.settings, sets the activity title and builds a ComposeView. The
 * upgrade action hands this fragment to the billing interactor. Each resume sends a ViewResumed
 * event with this fragment, which lets the presenter refresh the screen.
 */
package ru.garrimex.guitarsongs.activities.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import org.koin.android.ext.android.inject
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.settings.PremiumFeaturesPresenter
import ru.garrimex.guitarsongs.core.screens.settings.PremiumFeaturesScreen
import ru.garrimex.guitarsongs.core.screens.settings.SettingsEvent2
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor

class PremiumFeaturesFragment : BaseFragment(), NamedItem {

    /**
     * Assigned in onCreateView. onResume reads it, which works because the view is created before
     * the fragment resumes.
     */
    private lateinit var viewModel: PremiumFeaturesPresenter
    /**
     * Koin resolves the billing interactor on first use.
     */
    private val interactor: BillingInteractor by inject()

    override fun getName(): String = "PremiumFeatures"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewModel = mainPresenter.settings.getPremiumFeaturesPresenter()
        requireActivity().setTitle(preferences.premiumFeaturesTitle())
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed, not
            // when the fragment itself is.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                PremiumFeaturesScreen(
                    viewModel = viewModel,
                    onShowBillingDialog = { onUpgradeClicked(this@PremiumFeaturesFragment) }
                )
            }
        }
    }

    /**
     * Passes the fragment to addSong so the interactor has a host to work from.
     */
    private fun onUpgradeClicked(fragment: PremiumFeaturesFragment) {
        interactor.addSong(fragment)
    }

    override fun onResume() {
        super.onResume()
        viewModel.handleEvent(SettingsEvent2.ViewResumed(this@PremiumFeaturesFragment))
    }
}
