/*
 * Shows a single-choice list dialog whose title, items, checked index and optional neutral label
 * come from the arguments Bundle filled by newInstance. Tapping an item reports its index through
 * onPickProgress and closes the dialog. The neutral button reports onPickEnd. Every dismissal,
 * however it happens, then reports onPickStart, so that call comes last in each path. Events reach
 * only the listener stored through setPickerListener.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerDialogView
import ru.garrimex.guitarsongs.core.screens.dialogs.PickerListener
import ru.garrimex.guitarsongs.core.utils.lazyValue

class ChoiceDialog : BaseDialogFragment(), PickerDialogView {
    var listener: PickerListener? = null
        private set
    private val title: String by lazyValue {
        UiUtils.getStringArgument(this, "CLDF2.TTL")
    }
    private val names: Array<String> by lazyValue {
        UiUtils.getStringArrayArgument(this, "CLDF2.IN")
    }
    /**
     * Passed to setSingleChoiceItems as the checked item; -1 shows the list with nothing checked.
     */
    private val selectedIndex: Int by lazyValue {
        UiUtils.getIntArgument(this, "CLDF2.DIP")
    }
    /**
     * Null when newInstance received a null label, and then onCreateDialog adds no neutral button.
     */
    private val neutralLabel: String? by lazyValue {
        UiUtils.getStringArgumentOrNull(this, "CLDF2.NB")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context  = requireContext()
        val alertDialogBuilder = AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(names, selectedIndex, this::onChoiceClick)
            .setNegativeButton(ResourceIds.cancel, null)
        if (neutralLabel != null) {
            // Button clicks close an AlertDialog on their own, so onPickEnd is followed by
            // onPickStart from onDismiss.
            alertDialogBuilder.setNeutralButton(neutralLabel, this::onNeutralClick)
        }
        return alertDialogBuilder.create()
    }

    private fun onChoiceClick(dialogInterface: DialogInterface, selectedIndex: Int) {
        listener?.onPickProgress(this, selectedIndex)
        // A list click does not close the dialog by itself, so it is closed here, and onDismiss
        // then reports onPickStart after onPickProgress.
        dismiss()
    }

    private fun onNeutralClick(dialogInterface: DialogInterface, selectedIndex: Int) {
        listener?.onPickEnd(this)
    }

    override fun setPickerListener(listener: PickerListener?) {
        this.listener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onPickStart(this)
    }

    companion object {
        fun newInstance(
            title: String,
            listNames: List<String>,
            selectedIndex: Int,
            neutralLabel: String?
        ): ChoiceDialog {
            val alertDialog =  ChoiceDialog()
            val bundle = Bundle()
            bundle.putString("CLDF2.TTL", title)
            bundle.putStringArray("CLDF2.IN", listNames.toTypedArray())
            bundle.putInt("CLDF2.DIP", selectedIndex)
            bundle.putString("CLDF2.NB", neutralLabel)
            alertDialog.arguments = bundle
            return alertDialog
        }
    }
}
