/*
 * Shows a message dialog with an optional title and up to three optional buttons, all read lazily
 * from the argument Bundle that the companion's newInstance fills under fixed keys. Each button
 * that is present reports a press to the ItemSelectionListener set through setSelectionListener:
 * positive calls onItemRemoved, neutral calls onItemMoved and negative calls onItemAdded. Every
 * dismissal, including the one that follows a button press, then calls onItemEdited. The listener
 * is a plain field and is not kept in the arguments, so a recreated fragment gets no callbacks
 * until it is set again.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemSelectionListener
import ru.garrimex.guitarsongs.core.utils.lazyValue

class AlertDialogFragment : BaseDialogFragment(), ItemDialogView {
	/**
	 * Заголовок диалога
	 */
	private val title: String? by lazyValue { UiUtils.getStringArgumentOrNull(this, "ADF.T") }
	/**
	 * Содержимое диалога
	 */
	private val message: String by lazyValue { UiUtils.getStringArgument(this, "ADF.M") }
	/**
	 * A null label leaves that button out of the dialog entirely, as the checks in onCreateDialog
	 * show.
	 */
	private val positiveText by lazyValue { UiUtils.getStringArgumentOrNull(this,"ADF.PB") }
	private val neutralText by lazyValue { UiUtils.getStringArgumentOrNull(this, "ADF.NUB") }
	private val negativeText by lazyValue { UiUtils.getStringArgumentOrNull(this,"ADF.NGB") }
	/**
	 * This one flag controls both back-press cancellation and cancellation by a touch outside the
	 * dialog.
	 */
	private val cancelable: Boolean by lazyValue { UiUtils.getBooleanArgument(this,"ADF.CC") }

    var listener: ItemSelectionListener? = null
        private set

    override fun setSelectionListener(listener: ItemSelectionListener?) {
        this.listener = listener
    }

    override fun close() {
        dismiss()
    }

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setCancelable(
            cancelable
        )
        if (title != null) builder.setTitle(title)
        // Each callback passes this fragment, not the DialogInterface, so the listener can tell
        // which dialog sent the event.
        if (positiveText != null) builder.setPositiveButton(positiveText) { _, _ ->
            listener?.onItemRemoved(this)
        }
        if (neutralText != null) builder.setNeutralButton(neutralText) { _, _ ->
            listener?.onItemMoved(this)
        }
        if (negativeText != null) builder.setNegativeButton(negativeText) { _, _ ->
            listener?.onItemAdded(this)
        }
        // The fragment's own flag is set too, because DialogFragment applies its cancelable
        // setting to the dialog it shows, and that overrides the builder's value.
        this.setCancelable(cancelable)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(cancelable)
        return alertDialog
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		// This runs after any button press as well as after a back press, an outside touch or
		// close(), so onItemEdited always comes last.
		listener?.onItemEdited(this)
	}

    companion object AlertDialogFactory {
        //Создаем фрагмент с диалогом
        fun newInstance(
            title: String?,
            message: String,
            positiveText: String?,
            negativeText: String?,
            neutralText: String?,
            cancellable: Boolean): AlertDialogFragment {
            // These keys must match the ones read by the lazy properties above. Null strings are
            // stored as they are.
            val args = Bundle()
            args.putString("ADF.T", title)
            args.putString("ADF.M", message)
            args.putString("ADF.PB", positiveText)
            args.putString("ADF.NGB", negativeText)
            args.putString("ADF.NUB", neutralText)
            args.putBoolean("ADF.CC", cancellable)
            val fragment = AlertDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
