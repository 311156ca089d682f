/*
 * Asks for one line of text in an AlertDialog built around an inflated input layout. The title,
 * input-type flags and initial text come from the arguments that newInstance sets. Text reaches
 * the TextInputHandler through onInputSubmitted, from either the OK button or the keyboard's
 * editor action, and only when it is non-empty. Cancel only hides the keyboard. Every dismissal
 * then calls onInputStarted.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.TextInputView
import ru.garrimex.guitarsongs.core.utils.hideKeyboardFrom

class InputDialogFragment(): BaseDialogFragment(), TextInputView {

    override fun setInputHandler(listener: TextInputHandler?) {
        this.listener = listener
    }

    /**
     * Завершает редактирование
     *
     * @param viewInput - поле ввода текста
     */
    private fun submitInput(viewInput: EditText) {
        viewInput.hideKeyboardFrom()
        val text = viewInput.getText().toString()
        // Empty text is dropped without any handler call, even when the user confirms. The
        // onInputStarted call from onDismiss still follows.
        if  (text.isNotEmpty()) {
            listener?.onInputSubmitted(this, text)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val title = UiUtils.getStringArgument(this, "IDF.TTL")
        val inputType = UiUtils.getIntArgument(this, "IDF.IT")
        val defaultText = UiUtils.getStringArgument(this, "IDF.DT")

        // The cast allows a null parent. With attachToRoot set to false, a parent would only
        // supply layout params.
        val content = (LayoutInflater.from(context).inflate(
            LayoutIds.dialogInput, view as ViewGroup?, false))
        val viewInput  = content.findViewById<EditText>(ViewIds.input)

        viewInput.inputType = inputType
        // The action id is ignored, so any IME action submits the text. Unlike the dialog buttons,
        // this path does not close the dialog by itself, hence the explicit dismiss. Returning
        // true consumes the event.
        viewInput.setOnEditorActionListener { _, _, _ ->
            submitInput(viewInput)
            dismiss()

            true
        }
        // The initial text is fully selected, so the first keystroke replaces it.
        if (defaultText.isNotEmpty()) {
            viewInput.setText(defaultText)
            viewInput.selectAll()
        }
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(content)
            .setPositiveButton(ResourceIds.ok ) { _, _ ->
                submitInput(viewInput)
            }
            .setNegativeButton(ResourceIds.cancel) { _, _ ->
                viewInput.hideKeyboardFrom()
            }
        val dialog = builder.create()
        // Stray outside taps cannot discard typed text, but the back key can still cancel the
        // dialog.
        dialog.setCanceledOnTouchOutside(false)
        viewInput.requestFocus()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This is called on every dismissal: after onInputSubmitted when text was submitted, or on
        // its own after Cancel, back or an empty submit.
        listener?.onInputStarted(this)

    }

    var listener: TextInputHandler? = null
        private set

    companion object InputDialogFactory {
        fun newInstance (title: String, type: Set<InputKind>, defaultText: String): InputDialogFragment {
            val args = Bundle()
            // Flags are summed from TYPE_NULL. Because the Set yields each kind once and these
            // constants occupy distinct bits, the sum equals a bitwise OR. For example,
            // {CLASS_TEXT, TEXT_FLAG_CAP_WORDS} gives TYPE_CLASS_TEXT plus
            // TYPE_TEXT_FLAG_CAP_WORDS. An empty set leaves TYPE_NULL.
            var flags: Int = InputType.TYPE_NULL
            for (inputType in type) {
                when (inputType) {
                    InputKind.CLASS_TEXT -> flags += InputType.TYPE_CLASS_TEXT
                    InputKind.CLASS_NUMBER -> flags += InputType.TYPE_CLASS_NUMBER
                    InputKind.TEXT_FLAG_CAP_WORDS ->
                        flags += InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    InputKind.TYPE_TEXT_FLAG_CAP_SENTENCES ->
                        flags += InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                }
            }
            args.putString("IDF.TTL", title)
            args.putInt("IDF.IT", flags)
            args.putString("IDF.DT", defaultText)
            val fragment = InputDialogFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
