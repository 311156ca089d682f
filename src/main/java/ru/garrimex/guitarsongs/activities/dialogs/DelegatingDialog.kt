/*
 * Builds its dialog with GoogleSdkComponent.showGooglePlayDialog for the host activity and reports
 * each dismissal to the PlayerStateHandler given through setStateHandler.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import ru.garrimex.guitarsongs.core.GoogleSdkComponent
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerStateHandler
import ru.garrimex.guitarsongs.core.screens.dialogs.PlayerStateView

class DelegatingDialog : BaseDialogFragment(), PlayerStateView {

    var listener: PlayerStateHandler? = null
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return GoogleSdkComponent.showGooglePlayDialog(requireActivity())
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs after super.onDismiss, so the handler hears of the dismissal only after the
        // fragment has handled it; with no handler set, nothing is reported.
        listener?.onStateRequested(this)
    }

    override fun setStateHandler(handler: PlayerStateHandler?) {
        this.listener = handler
    }

}
