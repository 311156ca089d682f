/*
 * Hosts the Compose InfoScreen inside a fragment, using a GeneralScreenViewModel taken from the
 * general component's scope. The activity title is set from preferences each time the view is
 * created, and every resume sends a ViewResumed event that carries this fragment to the view
 * model.
 */
package ru.garrimex.guitarsongs.activities.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.screens.base.ItemView
import ru.garrimex.guitarsongs.core.screens.general.GeneralEvent
import ru.garrimex.guitarsongs.core.screens.general.GeneralScreenViewModel
import ru.garrimex.guitarsongs.core.screens.general.InfoScreen

class InfoFragment : BaseFragment(), ItemView, NamedItem {
    /**
     * Returns the fixed title "Info". The property is set at construction, so reading it above its
     * declaration is fine.
     */
    override fun getName(): String {
        return title
    }

    private val title = "Info"
    private lateinit var viewModel: GeneralScreenViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        requireActivity().setTitle(preferences.infoTitle)
        val generalScreen = mainPresenter.generalComponent
        // Resolves the view model from the general component's scope.
        val scope = generalScreen.scope
        viewModel = scope.get(GeneralScreenViewModel::class)
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent { InfoScreen(viewModel) }
        }
    }


    override fun onResume() {
        super.onResume()
        // viewModel is lateinit, and onResume always follows onCreateView in the fragment
        // lifecycle, so it is set by then.
        viewModel.handleEvent(GeneralEvent.ViewResumed(this))
    }
}
