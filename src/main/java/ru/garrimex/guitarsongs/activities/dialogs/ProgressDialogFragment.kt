/*
 * Shows a non-cancelable progress dialog with a message and a Cancel button whose visibility
 * follows a cancel flag. Both values start from the newInstance arguments and can change later
 * through showPrompt. The current message and flag live in fields that are written to saved state,
 * so a recreated dialog shows the latest values rather than the original arguments. Cancel calls
 * onNegative on the DialogButtonListener. Every dismissal, including close() and the one that
 * follows Cancel, calls onPositive.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.screens.dialogs.DialogButtonListener
import ru.garrimex.guitarsongs.core.screens.dialogs.MessageDialogView

class ProgressDialogFragment(): BaseDialogFragment(), MessageDialogView {
	private val messageArgument: String by lazy { UiUtils.getStringArgument(this, "PDF.AM") }
	/**
	 * Обрабатывает возможность отмены диалога
	 *
	 * @return признак возможности отмены диалога
	 */
	private val cancelableArgument: Boolean by lazy { UiUtils.getBooleanArgument(this, "PDF.CC") }

    /**
     * изменяем кнопку отмены в соответствии с правилами "cancelable"
     *
     * @param progressDialog - диалоговое окно
     */
    private fun setCancelButtonVisible(progressDialog: AlertDialog, isVisible: Boolean) {
        // getButton returns null until the dialog has been shown. That is why onCreateDialog calls
        // show() before this.
        progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    override fun close() {
        // The state-loss variant lets close() work even after the host's state has been saved.
        dismissAllowingStateLoss()
    }

    override fun setButtonListener(listener: DialogButtonListener?) {
        this.listener = listener
    }

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val context = requireContext()
		val content = LayoutInflater.from(context).inflate(LayoutIds.dialogProgress, view as ViewGroup?, false)
		messageView = content.findViewById<TextView>(ViewIds.message)
		// Neither back nor outside touches close the dialog, so only Cancel, close() or a
		// dismissal from code can end it.
		val builder = AlertDialog.Builder(context).setCancelable(false).setView(content)

		// Saved state wins over the arguments. For example, if the dialog was created with
		// cancelable true and showPrompt later set it to false, the button stays hidden after
		// recreation.
		val isCancelable = savedInstanceState?.getBoolean("PDF.CC") ?: cancelableArgument
		canCancel = isCancelable
		// The button is always added and only hidden, so showPrompt can reveal it later without
		// rebuilding the dialog.
		builder.setNegativeButton(ResourceIds.cancel) {_, _ -> listener?.onNegative() }
		val dialog = builder.create()
		dialog.setCanceledOnTouchOutside(false)
		// A non-empty field means showPrompt already supplied text, which is kept. The !! relies
		// on onSaveInstanceState, which always writes this key.
		if (message.isEmpty()) {
			message = if (savedInstanceState != null) savedInstanceState.getString("PDF.AM")!! else messageArgument
		}
		messageView?.text = message
		setCancelable(false)
		dialog.show()
		setCancelButtonVisible(dialog, isCancelable)
		return dialog
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Cleared so that a later showPrompt cannot write to a destroyed view. The message field
		// is still updated.
		messageView = null
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		// After a Cancel press, this follows onNegative, because the button click also dismisses
		// the dialog.
		listener?.onPositive()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString("PDF.AM", message)
		outState.putBoolean("PDF.CC", canCancel)
	}

	/**
	 * Текущее сообщение
	 */
	private var message: String = ""
	/**
	 * Возможно ли отменить текущее действие?
	 */
	private var canCancel: Boolean = false
	/**
	 * Отображение сообщения
	 */
	private var messageView: TextView? = null
	/**
	 * Слушатель кнопок диалога
	 */
	var listener: DialogButtonListener? = null
		private set

	/**
	 * While the dialog exists, the button changes only when the flag differs, and the text is set
	 * directly. The message is stored in every case, so onCreateDialog and onSaveInstanceState
	 * pick it up.
	 */
	override fun showPrompt(message: String, canCancel: Boolean) {
		dialog?.let {dialog ->
			(dialog as? AlertDialog)?.run {
				if (canCancel != this@ProgressDialogFragment.canCancel) {
					setCancelButtonVisible(this, canCancel)
					this@ProgressDialogFragment.canCancel = canCancel
				}
				this@ProgressDialogFragment.messageView?.text = message
			}
		}
		this.message = message
	}

	companion object ProgressDialogFactory {
		/**
		 * Создаем фрагмент с диалогом, показывающий *message* и кнопку отмены, если *cancelable*
		 *
		 * @param message - сообщение для показа
		 * @param cancelable - признак возможности отмены диалога
		 */
		fun newInstance(message: String, cancelable: Boolean): ProgressDialogFragment {
			val args = Bundle()
			args.putString("PDF.AM", message)
			args.putBoolean("PDF.CC", cancelable)
			val fragment = ProgressDialogFragment()
			fragment.setArguments(args)
			return fragment
		}
	}
}
