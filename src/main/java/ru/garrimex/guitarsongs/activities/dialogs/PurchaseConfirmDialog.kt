/*
 * Shows a purchase confirmation that cannot be cancelled, built from a product's title,
 * description, formatted price and optional policy type, which newInstance stores in the fragment
 * arguments. On creation the dialog reads these lazily and hands them to a
 * PurchaseConfirmViewModel from the presenter scope as an Initialized action. It then renders
 * PurchaseConfirmScreen. The view model's Finish effect reports the user's choice to the
 * ToggleStateListener and dismisses the dialog. onDismiss then reports false as well, so a Finish
 * produces two listener calls in that order.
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
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.dialogs.ToggleDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ToggleStateListener
import ru.garrimex.guitarsongs.core.screens.purchase.PurchaseAction
import ru.garrimex.guitarsongs.core.screens.purchase.PurchaseConfirmScreen
import ru.garrimex.guitarsongs.core.screens.purchase.PurchaseConfirmViewModel
import ru.garrimex.guitarsongs.core.screens.purchase.PurchaseIntent
import ru.garrimex.guitarsongs.core.utils.lazyValue

/**
 * Диалог подтверждения покупки.
 */
class PurchaseConfirmDialog : BaseDialogFragment(), ToggleDialogView {

    /**
     * Each argument read asserts non-null, so a fragment created without newInstance, or with a
     * missing string, throws when the value is first read.
     */
    private val title: String by lazyValue { requireArguments().getString(KEY_TITLE)!! }
    private val description: String by lazyValue {
        requireArguments().getString(
            KEY_DESCRIPTION
        )!!
    }
    private val productLabel: String by lazyValue {
        requireArguments().getString(
            KEY_PRODUCT_FORMATTED
        )!!
    }
    /**
     * When newInstance got a null type, this key is absent and getInt yields 0, which is then
     * passed to PolicyType.fromId.
     */
    private val productType: PolicyType? by lazyValue {
        requireArguments().getInt(
            KEY_P_TYPE
        ).let { PolicyType.fromId(it) }
    }

    var listener: ToggleStateListener? = null
        private set
    private lateinit var viewModel: PurchaseConfirmViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        viewModel = presenter.scopeComponent.get()
        // Sent before the Compose content is built, and reading the lazy properties here forces
        // the argument checks above.
        viewModel.handleEvent(PurchaseAction.Initialized(title, description, productLabel, productType))
        return AlertDialog.Builder(context)
            .setView(ComposeView(requireContext()).also {
                it.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                it.setContent {
                    PurchaseConfirmScreen(viewModel)
                    LaunchedEffect(Unit) {
                        // Collection lasts while the composition is alive and stops when it is
                        // disposed as the view tree's lifecycle is destroyed.
                        viewModel.effects.collect { handleEffect(it) }
                    }
                }
            }).apply { isCancelable = false }.create().apply {
                setCanceledOnTouchOutside(false)
            }.also { it.show() }
    }

    private fun handleEffect(effect: PurchaseIntent) {
        when (effect) {
            is PurchaseIntent.Finish -> {
                // The listener hears the result first, and dismiss() below then leads to
                // onDismiss, which calls it again with false.
                listener?.onStateChanged(this, effect.confirmed)
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also runs after a Finish, so a listener that keeps only the latest state ends up with
        // false.
        listener?.onStateChanged(this, false)
    }

    override fun setStateListener(listener: ToggleStateListener?) {
        this.listener = listener
    }

    companion object {
        private const val KEY_TITLE = "PCDF.T"
        private const val KEY_DESCRIPTION = "PCDF.D"
        private const val KEY_PRODUCT_FORMATTED = "PCDF.PF"
        private const val KEY_P_TYPE = "PCDF.PT"

        /**
         * Создать диалоговое окно.
         * @param productInfo информация о продукте
         * @param productType тип продукта
         * @return созданный диалог в виде фрагмента
         */
        fun newInstance(productInfo: ProductInfo2, productType: PolicyType?): PurchaseConfirmDialog {
            return PurchaseConfirmDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, productInfo.title)
                    putString(KEY_DESCRIPTION, productInfo.description)
                    putString(KEY_PRODUCT_FORMATTED, productInfo.price)
                    // Stored only when present, as its integer id.
                    productType?.let { putInt(KEY_P_TYPE, it.id) }
                }
            }
        }
    }
}
