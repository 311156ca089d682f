/*
 * Asks the user to press a key for one PedalAction and reports the outcome to an
 * ItemActionHandler. The action travels in the fragment arguments and is read lazily;
 * onCreateDialog shows its label and sends every key event to onKey. A key released twice in a row
 * is reported through onItemDropped. A different key is stored and arms keyRecorder, whose
 * listener callbacks.onProgress reports the stored code through onItemDragged and closes the
 * dialog. The positive button reports code 0 to both callbacks, and every dismissal stops the
 * timer and ends with onItemSwiped.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import kotlin.time.Duration.Companion.milliseconds
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.entities.enums.PedalAction
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemActionHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.ItemActionView
import ru.garrimex.guitarsongs.core.utils.HandlerTimer
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.PlaybackListener
import ru.garrimex.guitarsongs.core.utils.keyActionLabel
import ru.garrimex.guitarsongs.core.utils.lazyValue

class KeyActionDialog : BaseDialogFragment(), ItemActionView, KoinComponent {

    companion object {
        /**
         * Stores the action under the key that readKeyAction reads, so a dialog created any other
         * way cannot resolve keyAction.
         */
        fun newInstance(keyAction: PedalAction): KeyActionDialog {
            val dialog = KeyActionDialog()

            val arguments = Bundle().apply {
                putSerializable("DKDF.KA", keyAction)
            }
            dialog.arguments = arguments
            return dialog
        }
    }

    /**
     * Holds the last released key code. It is 0 until the first ACTION_UP, so a key whose code is
     * 0 counts as a repeat on its very first release.
     */
    private var selectedKeyCode = 0
    var listener: ItemActionHandler? = null
        private set
    /**
     * Resolved on first use in onCreateDialog, which needs the arguments set by newInstance.
     */
    private val keyAction by lazyValue { readKeyAction() }
    /**
     * Sends onItemDragged with whatever code selectedKeyCode holds when it runs, not the code held
     * when the timer was armed, then closes the dialog.
     */
    private val callbacks: PlaybackListener = object : PlaybackListener {
        override fun onProgress() {
            listener?.onItemDragged(this@KeyActionDialog, keyAction, selectedKeyCode)
            dismiss()
        }

    }
    private val keyRecorder = HandlerTimer().apply {
        setListener(callbacks)
    }

    private fun readKeyAction(): PedalAction {
        val arguments = requireArguments()
        // Bundle's typed getSerializable overload exists from API 33; older versions use the
        // untyped call with a safe cast, and a missing or mistyped value then fails at the !!
        // below.
        val result = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getSerializable("DKDF.KA", PedalAction::class.java)
        } else {
            arguments.getSerializable("DKDF.KA") as? PedalAction
        }
        return result!!
    }

    /**
     * Reports code 0 both as a drag and as a drop before closing.
     */
    private fun onPositive(id: DialogInterface, which: Int) {
        listener?.onItemDragged(this, keyAction, 0)
        listener?.onItemDropped(this, keyAction, 0)
        dismiss()
    }

    private fun onNegative(id: DialogInterface, which: Int) {
        dismiss()
    }

    // Pressing the same key twice confirms it; a new key is reported once the timer fires.
    private fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP does anything; key presses and other actions fall through, and every
        // branch still returns true.
        when (event.action) {
            KeyEvent.ACTION_UP -> {
                // Example: releasing code 24 first stores 24 and arms the timer; releasing 24
                // again lands here and reports onItemDropped with 24.
                if (selectedKeyCode == keyCode) {
                    listener?.onItemDropped(this, keyAction, keyCode)
                    dismiss()
                } else {
                    selectedKeyCode = keyCode
                    // Arms the timer with SongTextTimings.delay (300 ms) for the newly pressed key;
                    // its Java getter gives the Duration's raw long, which Kotlin can't take back.
                    keyRecorder.setPosition(300.milliseconds)
                }
                return true
            }
        }
        return true
    }

    override fun setItemActionHandler(handler: ItemActionHandler?) {
        this.listener = handler
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.layout_dialog_key_action, view as ViewGroup?, false)
        view.findViewById<TextView>(ViewIds.text_dialog_message).text =
            get<Localizer>().keyActionLabel(keyAction)
        val builder = AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton(ResourceIds.string_dialog_key_action_positive) { id, which -> onPositive(id, which) }
            .setNegativeButton(ResourceIds.string_dialog_key_action_negative) { id, which -> onNegative(id, which) }
        isCancelable = true
        val dialog = builder.create()
        // A touch outside the dialog closes it, which still ends in onDismiss.
        dialog.setCanceledOnTouchOutside(true)
        // onKey returns true for every event, so no key event reaches the dialog's default key
        // handling, the back key included.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            onKey(
                dialog,
                keyCode,
                event
            )
        }
        dialog.show()
        return dialog
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the timer that onKey may have armed, then tells the handler of the dismissal.
        keyRecorder.stop()
        listener?.onItemSwiped(this)
    }

}
