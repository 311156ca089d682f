/*
 * Hosts the sign-in Compose screen, whose presenter is an AccountSyncPresenter obtained from
 * mainPresenter.settings. The screen can ask for a Google Play Services check. Any exception from
 * that check is logged and shown as a toast, not passed on. Each resume sends a ViewResumed event
 * carrying this fragment to the presenter.
 */
package ru.garrimex.guitarsongs.activities.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import ru.garrimex.googlesdk.GoogleSignInHelper
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.logException
import ru.garrimex.guitarsongs.core.screens.settings.AccountSyncPresenter
import ru.garrimex.guitarsongs.core.screens.settings.SettingsEvent3
import ru.garrimex.guitarsongs.core.screens.settings.SignInScreen
import ru.garrimex.platform.showToast

class SignInFragment : BaseFragment(), NamedItem {

    /**
     * Set in onCreateView before onResume reads it.
     */
    private lateinit var viewModel: AccountSyncPresenter
    override fun getName(): String = "SignIn"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewModel = mainPresenter.settings.getSystemSettingsPresenter()
        requireActivity().setTitle(preferences.signInTitle())

        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // The composition is tied to the fragment's view lifecycle by the strategy set just
            // above.
            setContent {
                SignInScreen(
                    viewModel = viewModel,
                    onCheckGooglePlayServices = { checkGooglePlayServices() }
                )
            }
        }
    }

    /**
     * Calls GoogleSignInHelper.checkPlayServices with this activity and true. Any exception is
     * logged under the tag "SIF" and shown as a toast. The toast uses the exception's localized
     * message, or a fixed fallback text when that message is null.
     */
    private fun checkGooglePlayServices() {
        try {
            GoogleSignInHelper.checkPlayServices(requireActivity(), true)
        } catch (e: Exception) {
            analytics.logException("SIF", e)
            showToast(e.localizedMessage ?: "Google Play Services unavailable")
        }
    }

    /**
     * Runs on every resume, including the return from any dialog opened by the Play Services
     * check.
     */
    override fun onResume() {
        super.onResume()
        viewModel.handleEvent(SettingsEvent3.ViewResumed(this@SignInFragment))
    }
}
