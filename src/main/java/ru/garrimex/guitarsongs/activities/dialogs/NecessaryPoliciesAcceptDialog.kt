/*
 * Shows a blocking dialog whose Compose content is driven by a PolicyPresenter taken from the base
 * fragment's presenter scope. Back and outside touches cannot cancel it, so it closes only through
 * dismiss(), which runs when the view model emits PolicyOpened. Every dismissal then reports this
 * view to the attached ViewAttachHandler.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import org.koin.core.component.get
import ru.garrimex.guitarsongs.core.screens.dialogs.ViewAttachHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ViewAttachView
import ru.garrimex.guitarsongs.core.screens.policy.NecessaryPoliciesAcceptRequestScreen
import ru.garrimex.guitarsongs.core.screens.policy.PolicyEvent
import ru.garrimex.guitarsongs.core.screens.policy.PolicyPresenter

/**
 * Диалоговое окно, которое информирует о том, что для начала использования
 * приложения необходимо согласиться с условиями политики приватности и
 * пользовательского соглашения.
 */
class NecessaryPoliciesAcceptDialog : BaseDialogFragment(), ViewAttachView {

    private lateinit var viewModel: PolicyPresenter

    var listener: ViewAttachHandler? = null
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Resolved on each dialog creation, before the Compose content that reads this lateinit
        // property is built.
        viewModel = presenter.scopeComponent.get()
        return AlertDialog.Builder(context)
            .setView(ComposeView(requireContext()).also { view ->
                view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                view.setContent {
                    NecessaryPoliciesAcceptRequestScreen(viewModel)
                    // Keyed on Unit, so collection starts once when the content enters composition
                    // and is cancelled when the composition is disposed with the view tree's
                    // lifecycle.
                    LaunchedEffect(Unit) {
                        viewModel.effects.collect { event ->
                            when (event) {
                                is PolicyEvent.PolicyOpened -> { dismiss() }
                            }
                        }
                    }
                }
            }).apply { isCancelable = false }.create().also { dialog ->
                dialog.setCanceledOnTouchOutside(false) }.apply { show() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after any dismissal, including the one triggered by PolicyOpened.
        listener?.onViewAttached(this)
    }

    override fun setAttachHandler(listener: ViewAttachHandler?) { this.listener = listener }
}
