/*
 * Shows a non-cancelable dialog that hosts a Compose screen asking the user to accept the policy
 * passed to newInstance. The PolicyAcceptRequestViewModel is resolved from the presenter's Koin
 * scope, with that policy as its parameter. The composition collects the view model's effects, and
 * a PolicyFinish effect dismisses the dialog. onDismiss then reports onConnected to the
 * ConnectHandler. With back and outside touches disabled, the dialog ends only through that effect
 * or a dismissal from code.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.dialogs.ConnectHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ConnectView
import ru.garrimex.guitarsongs.core.screens.policy.PolicyAcceptRequestScreen
import ru.garrimex.guitarsongs.core.screens.policy.PolicyAcceptRequestViewModel
import ru.garrimex.guitarsongs.core.screens.policy.PolicyCompletion
import ru.garrimex.guitarsongs.core.utils.lazyValue

class PolicyAcceptRequestDialogFragment
 : BaseDialogFragment(), ConnectView {

    override fun setConnectHandler(listener: ConnectHandler?) {
        this.listener = listener
    }

    var listener: ConnectHandler? = null
        private set

	private lateinit var viewModel: PolicyAcceptRequestViewModel

    // Called from the composition's coroutine for each effect the view model emits.
    private fun handleEffect(effect: PolicyCompletion) {
        when(effect) {

            is PolicyCompletion.PolicyFinish -> {
                dismiss()

            }
        }
    }

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val context = this.requireContext()
        // The lateinit viewModel is assigned here, before setContent, so the composition always
        // sees it initialised. Reading policy forces the argument lookup, which throws if the key
        // is absent.
        viewModel = presenter.scopeComponent
            .get<PolicyAcceptRequestViewModel>(parameters = {parametersOf(policy)})
		val context1 = this.requireContext()
		val view = ComposeView(context1)
		// The composition is disposed when the view tree's lifecycle is destroyed, and that also
		// cancels the LaunchedEffect collecting effects.
		view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
		view.setContent() {
			PolicyAcceptRequestScreen(viewModel)
			// A Unit key starts this once per composition, and it keeps collecting for the
			// composition's whole lifetime.
			LaunchedEffect(Unit) {
				viewModel.effects.collect { effect -> handleEffect(effect) }
			}
		}
		val builder = AlertDialog.Builder(context).setView(view)
		setCancelable(false)
		val dialog = builder.create()
		dialog.setCanceledOnTouchOutside(false)
		dialog.show()
		return dialog
	}

	override fun onDismiss(dialog: DialogInterface) {

		super.onDismiss(dialog)
		// This fires on every dismissal, including the one triggered by PolicyFinish.
		listener?.onConnected(this)

	}

    companion object PolicyAcceptRequestDialogFactory {
        /**
         * Создаем фрагмент с диалогом запроса на принятие новых условий *политики*
         *
         * @param neededPolicy -- политика, которую нужно принять
         *
         * @return созданный фрагмент
         */
        fun newInstance(neededPolicy: PolicyType): PolicyAcceptRequestDialogFragment {
            val fragment = PolicyAcceptRequestDialogFragment()
            val args = Bundle()
            // This key must match the one read by the policy property below.
            args.putSerializable("PPUDF.NTAP", neededPolicy)
            fragment.setArguments(args)
            return fragment
        }
    }

    // On API 33 and later, the typed getSerializable is used; older versions use the deprecated
    // call with a safe cast. The !! throws if the key is missing or holds another type, so the
    // fragment must be created through newInstance.
    private val policy: PolicyType by lazyValue {
        val args: Bundle = requireArguments()
        val neededPolicy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            args.getSerializable("PPUDF.NTAP", PolicyType::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable("PPUDF.NTAP") as? PolicyType
        }
        neededPolicy!!
    }
}
