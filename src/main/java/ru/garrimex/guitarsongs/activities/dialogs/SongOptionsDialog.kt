/*
 * Lets the user edit the song-list display settings of one LibraryTab and saves them into the
 * injected AppSettings. The tab comes in through the arguments. onCreateDialog loads that tab's
 * settings into a pair of radio buttons and four check boxes, and hides each box the tab has no
 * setting for. The confirm button hands the views to applySettings, which writes back only the
 * tab's own settings and then calls onTabChanged. Every dismissal, confirmed or not, then calls
 * onTabReset.
 */
package ru.garrimex.guitarsongs.activities.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import org.koin.core.component.inject
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.dialogs.LibraryTab
import ru.garrimex.guitarsongs.core.screens.dialogs.TabListener
import ru.garrimex.guitarsongs.core.screens.dialogs.TabsDialogView
import ru.garrimex.guitarsongs.core.utils.lazyValue

class SongOptionsDialog : BaseDialogFragment(), TabsDialogView {

    companion object {
        /**
         * Stores the tab under the key that readMode reads; mode is resolved lazily, so the
         * arguments must be in place before the dialog is built.
         */
        fun newInstance(mode: LibraryTab): SongOptionsDialog {
            val dialog = SongOptionsDialog()

            val arguments = Bundle().apply {
                putSerializable("VSDF.M", mode)
            }
            dialog.arguments = arguments
            return dialog
        }
    }

    /**
     * Resolved through Koin on first access, so the dialog reads the same AppSettings instance
     * that applySettings writes.
     */
    private val settings by inject<AppSettings>()
    private val mode by lazyValue { readMode() }
    var listener: TabListener? = null
        private set

    private fun readMode(): LibraryTab {
        val arguments = requireArguments()
        // From API 33 this uses the typed getSerializable, and below that a safe cast; a missing
        // or mistyped value fails at the !!.
        val result = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getSerializable("VSDF.M", LibraryTab::class.java)
        } else {
            arguments.getSerializable("VSDF.M") as? LibraryTab
        }
        return result!!
    }

    private fun applySettings(
        typeView: RadioButton,
        letterScreenState: CheckBox,
        switchMixedToEncoreState: CheckBox,
        enableChildrenSongsState: CheckBox,
        hideNicknamesState: CheckBox,
        dialog: DialogInterface,
        id: Int,
    ) {
        // The settings are written even when no listener is set; only the onTabChanged call
        // depends on the listener.
        listener.let {
            when (mode) {
                LibraryTab.Main -> {
                    settings.apply {
                        isAuthorsModeEnabled = typeView.isChecked
                        isLettersScreenEnabled = letterScreenState.isChecked
                        // This box is read inverted, so checked means mix mode off. Example:
                        // checking it saves isMixModeEnabled = false.
                        isMixModeEnabled = !switchMixedToEncoreState.isChecked
                        isAbusiveSongsAllowed = enableChildrenSongsState.isChecked
                        isNicknamesAllowed = !hideNicknamesState.isChecked
                    }
                }

                // Fav keeps its own authors-mode and nicknames settings; the settings that only
                // Main has are left untouched.
                LibraryTab.Fav -> {
                    settings.isFavAuthorsModeEnabled = typeView.isChecked
                    settings.isFavNicknamesAllowed = !hideNicknamesState.isChecked
                }

                // My saves only its authors-mode choice.
                LibraryTab.My -> {
                    settings.isMyAuthorsModeEnabled = typeView.isChecked
                }
            }
            it?.onTabChanged(this, mode)
        }
    }

    /**
     * Makes the given box enabled exactly while the authors radio button is checked.
     */
    private fun onToggleChanged(
        showNotePreview: CheckBox,
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        showNotePreview.isEnabled = isChecked
    }

    override fun setTabListener(listener: TabListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.layout_dialog_song_options, view as ViewGroup?, false)
        val authorsType = view.findViewById<RadioButton>(ViewIds.radio_dialog_song_options_author)
        val titlesAuthorsType = view.findViewById<RadioButton>(ViewIds.radio_dialog_song_options_song)
        val letterScreenState = view.findViewById<CheckBox>(ViewIds.check_dialog_song_options_letters)
        val switchMixedToEncoreState = view.findViewById<CheckBox>(ViewIds.check_dialog_song_options_mixed)
        val enableChildrenSongsState = view.findViewById<CheckBox>(ViewIds.check_dialog_song_options_abusive)
        val hideNicknamesState = view.findViewById<CheckBox>(ViewIds.check_dialog_song_options_nicknames)
        // The confirm lambda passes hideNicknamesState and enableChildrenSongsState in swapped
        // order compared with applySettings' parameter names. This matches how the boxes are
        // loaded below, so each setting is written back from the same box it was loaded into.
        builder.setTitle(ResourceIds.string_dialog_song_options_header).setView(view)
            .setPositiveButton(ResourceIds.string_dialog_song_options_confirm) { dialog, id ->
                applySettings(
                    authorsType,
                    letterScreenState,
                    switchMixedToEncoreState,
                    hideNicknamesState,
                    enableChildrenSongsState,
                    dialog,
                    id
                )
            }
        // Null marks a setting the tab does not have, and its box is then hidden instead of
        // filled. Kotlin's definite assignment requires every branch of the when below to set all
        // five values.
        val abusiveSongAdded: Boolean?
        val mixModeEnabled: Boolean?
        val songsAuthorsViewSelected: Boolean
        val lettersScreenVisible: Boolean?
        val nicknamesAllowed: Boolean?
        when (mode) {
            LibraryTab.Main -> {
                songsAuthorsViewSelected = settings.isAuthorsModeEnabled
                lettersScreenVisible = settings.isLettersScreenEnabled
                mixModeEnabled = settings.isMixModeEnabled
                abusiveSongAdded = settings.isAbusiveSongsAllowed
                nicknamesAllowed = settings.isNicknamesAllowed
            }

            // Fav has only its own authors-mode and nicknames settings.
            LibraryTab.Fav -> {
                songsAuthorsViewSelected = settings.isFavAuthorsModeEnabled
                lettersScreenVisible = null
                mixModeEnabled = null
                abusiveSongAdded = null
                nicknamesAllowed = settings.isFavNicknamesAllowed
            }

            LibraryTab.My -> {
                songsAuthorsViewSelected = settings.isMyAuthorsModeEnabled
                lettersScreenVisible = null
                mixModeEnabled = null
                abusiveSongAdded = null
                nicknamesAllowed = null
            }
        }
        // Exactly one radio button is checked here; authorsType checked stands for authors mode.
        if (songsAuthorsViewSelected) authorsType.isChecked = true
        else titlesAuthorsType.isChecked = true
        // enableChildrenSongsState starts enabled only in authors mode and afterwards follows
        // authorsType through onToggleChanged.
        enableChildrenSongsState.isEnabled = songsAuthorsViewSelected
        authorsType.setOnCheckedChangeListener { buttonView, isChecked ->
            onToggleChanged(enableChildrenSongsState, buttonView, isChecked)
        }
        if (lettersScreenVisible != null) letterScreenState.isChecked = lettersScreenVisible
        else letterScreenState.visibility = View.GONE
        // The box is shown inverted: with mix mode on it stays unchecked, which matches the
        // inversion in applySettings.
        if (mixModeEnabled != null) switchMixedToEncoreState.isChecked = !mixModeEnabled
        else switchMixedToEncoreState.visibility = View.GONE
        // hideNicknamesState shows abusiveSongAdded as it is, and enableChildrenSongsState shows
        // nicknamesAllowed inverted. Example: in Fav with nicknames allowed,
        // enableChildrenSongsState is visible and unchecked while hideNicknamesState is gone.
        if (abusiveSongAdded != null) hideNicknamesState.isChecked = abusiveSongAdded
        else hideNicknamesState.visibility = View.GONE
        if (nicknamesAllowed != null) enableChildrenSongsState.isChecked = !nicknamesAllowed
        else enableChildrenSongsState.visibility = View.GONE
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // AlertDialog closes itself after the confirm click, so a confirmation gives onTabChanged
        // followed by onTabReset, while any other close gives only onTabReset.
        listener?.onTabReset(this)
    }

}
