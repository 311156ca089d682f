/*
 * Shows a support dialog whose message and link buttons depend on a numeric language code read
 * from the app resources, and turns each user action into a PlayerControlHandler call.
 * onCreateDialog picks the text and which of the two link buttons to show, then inflates the
 * layout and wires both link buttons and the neutral and negative dialog buttons. The link buttons
 * map to onPlay and onNext, the neutral button to onPrevious, the negative button to onSeek, a
 * cancel to onStop, and any dismissal to onPause.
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
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerControlHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerControlView

class SupportDialog : BaseDialogFragment(), PlayerControlView {

    companion object {
        fun newInstance(): SupportDialog {
            return SupportDialog()
        }
    }

    var listener: PlayerControlHandler? = null
        private set

    /**
     * AlertDialog closes itself after a button click, so onPrevious, like onSeek below, is
     * followed by onPause from onDismiss.
     */
    private fun onNeutralClick(dialog: DialogInterface, id: Int) {
        listener?.onPrevious(this)
    }

    private fun onNegativeClick(dialog: DialogInterface, id: Int) {
        listener?.onSeek(this)
    }

    /**
     * Clicks on views inside the custom layout do not close the dialog, so onPlay and onNext can
     * be sent several times while it stays open.
     */
    private fun onFacebookClick(view: View) {
        listener?.onPlay(this)
    }

    private fun onSupportClick(view: View) {
        listener?.onNext(this)
    }

    override fun setControlHandler(handler: PlayerControlHandler?) {
        this.listener = handler
    }

    /**
     * A cancel, such as a back press, also dismisses the dialog, so onStop is followed by onPause.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onStop(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Both link buttons show unless a language branch below clears its flag.
        var facebook = true
        var mail = true
        // The message and the visible group links depend on the language id from the resources.
        val message = when (Integer.valueOf(getString(ResourceIds.string_language_code))) {
            4, 12, 22, 38, 46 ->
                "Есть вопрос по программе или предложения по ее улучшению?\nДобро пожаловать в официальные группы поддержки:"

            1 -> {
                facebook = false
                "Есть вопрос по программе или предложения по ее улучшению?\nДобро пожаловать в официальную группу поддержки:"
            }

            19 -> {
                mail = false
                "Join our community on Facebook! Here you can discuss any themes related to playing the guitar:"
            }

            65 ->
                "Ĉu vi havas demandon pri la apo aŭ proponojn de ĝia plibonigo?\nBonvenon al oficialaj subtengrupoj:"

            else ->
                "Do you have a question about the application or suggestions for improvements?\nJoin our official support groups:"
        }
        val builder = AlertDialog.Builder(context)
            .setTitle(ResourceIds.string_dialog_support_header)
            .setView(LayoutInflater.from(context)
                .inflate(LayoutIds.layout_dialog_support, view as ViewGroup?, false)
                .apply {
                    findViewById<TextView>(ViewIds.text_dialog_message).text = message
                    val facebookView = findViewById<View>(ViewIds.button_dialog_support_facebook)
                    // GONE removes a hidden link button from the layout instead of leaving an
                    // empty gap.
                    facebookView.visibility = if (facebook) View.VISIBLE else View.GONE
                    facebookView.setOnClickListener { onFacebookClick(it) }
                    val supportView = findViewById<View>(ViewIds.button_dialog_support_group)
                    supportView.visibility = if (mail) View.VISIBLE else View.GONE
                    supportView.setOnClickListener { onSupportClick(it) }
                }
            )
            .setNeutralButton(ResourceIds.string_dialog_support_neutral) { dialog, id -> onNeutralClick(dialog, id) }
            .setNegativeButton(ResourceIds.string_dialog_support_negative) { dialog, id -> onNegativeClick(dialog, id) }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for every way the dialog closes, including the button clicks and cancels
        // above.
        listener?.onPause(this)
    }
}
