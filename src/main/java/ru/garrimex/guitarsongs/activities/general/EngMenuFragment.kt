/*
 * Builds a screen of action buttons and eight checkboxes over a DatabaseImportPresenter.
 * onCreateView wires each button to a presenter call and each checkbox to a presenter toggle, then
 * creates the presenter with the withRemoved argument. The presenter drives the screen back
 * through the GeneralSettingsView setters. Each setter changes a checkbox under the settingChecks
 * flag, so updates made in code do not echo back as toggles. View references are held only between
 * onCreateView and onDestroyView.
 */
package ru.garrimex.guitarsongs.activities.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import ru.garrimex.guitarsongs.LayoutIds
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.engmenu.FeedbackSender
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.getBoolean
import ru.garrimex.guitarsongs.core.bundle.setBoolean
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.screens.general.presenters.DatabaseImportPresenter
import ru.garrimex.guitarsongs.core.screens.general.presenters.GeneralSettingsView

class EngMenuFragment : BaseFragment(), GeneralSettingsView {

    /**
     * Holds the dev_section subview, not the inflated root; setVibrate shows or hides it.
     */
    private var rootView: View? = null
    private var lockCheck: CheckBox? = null
    private var hideCheck: CheckBox? = null
    private var autoSaveCheck: CheckBox? = null
    private var reportCheck: CheckBox? = null
    private var debugCheck: CheckBox? = null
    private var soundCheck: CheckBox? = null
    private var removedCheck: CheckBox? = null
    private var devCheck: CheckBox? = null
    private var statusText: TextView? = null
    /**
     * True only while setCheckedQuietly assigns a box. Every checkbox listener checks it and skips
     * the presenter call.
     */
    private var settingChecks = false

    /**
     * Read from screenArgs on first use, which is the presenter creation in onCreateView.
     */
    private val withRemoved by lazy { screenArgs.getBoolean(BundleKey.WithRemoved) }
    private val engMenu: FeedbackSender by inject()

    private val engMenuPresenter: DatabaseImportPresenter
        get() = presenter as DatabaseImportPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(LayoutIds.fragment_eng_menu, container, false)

        this.rootView = rootView.findViewById(ViewIds.dev_section)

        // The three option checkboxes are read at click time, not at setup. Example: zip checked
        // gives format "zip", unchecked gives "db".
        rootView.findViewById<Button>(ViewIds.import_button).setOnClickListener {
            val withDevModes = rootView.findViewById<CheckBox>(ViewIds.with_dev_modes_check).isChecked
            val binaryZip = rootView.findViewById<CheckBox>(ViewIds.zip_check).isChecked
            val painting = rootView.findViewById<CheckBox>(ViewIds.painting_check).isChecked
            engMenuPresenter.startImport(
                withDevModes, if (binaryZip) "zip" else "db", painting
            )
        }
        rootView.findViewById<Button>(ViewIds.fix_database_button).setOnClickListener {
            engMenuPresenter.fixDatabase()
        }
        rootView.findViewById<Button>(ViewIds.delete_all_button).setOnClickListener { engMenuPresenter.askDeleteAll() }
        rootView.findViewById<Button>(ViewIds.clear_db_button).setOnClickListener { engMenuPresenter.isFeatureAvailable(MenuAction.ClearDb) }
        rootView.findViewById<Button>(ViewIds.refresh_button).setOnClickListener { engMenuPresenter.closeScreen() }

        // CompoundButton calls these listeners whenever the checked state changes, including
        // changes made in code. The setters below mute the listeners, so only user changes
        // reach the presenter toggles.
        lockCheck = rootView.findViewById<CheckBox>(ViewIds.lock_check).also {
            // Each listener calls engMenuPresenter, which only works once setPresenter2 below has
            // run; clicks cannot arrive before onCreateView returns.
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.applyCurrentSetting() }
        }
        hideCheck = rootView.findViewById<CheckBox>(ViewIds.hide_check).also {
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.toggleSixthOption() }
        }
        autoSaveCheck = rootView.findViewById<CheckBox>(ViewIds.auto_save_check).also {
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.toggleThirdOption() }
        }
        reportCheck = rootView.findViewById<CheckBox>(ViewIds.report_check).also {
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.toggleFifthOption() }
        }
        debugCheck = rootView.findViewById<CheckBox>(ViewIds.debug_check).also {
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.toggleFourthOption() }
        }
        removedCheck = rootView.findViewById<CheckBox>(ViewIds.removed_check).also {
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.toggleZoom() }
        }
        soundCheck = rootView.findViewById<CheckBox>(ViewIds.sound_check).also {
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.toggleFirstOption() }
        }
        devCheck = rootView.findViewById<CheckBox>(ViewIds.dev_check).also {
            it.setOnCheckedChangeListener { _, _ -> if (!settingChecks) engMenuPresenter.toggleSecondOption() }
        }

        statusText = rootView.findViewById(ViewIds.status_text)

        // Runs after all checkbox and status fields are assigned. If the presenter pushes state as
        // soon as it is set, the setters already find their views.
        setPresenter2(mainPresenter.generalComponent.createGeneralPresenter(withRemoved))

        return rootView
    }

    /**
     * Toggles the dev section's visibility; GONE also removes it from layout.
     */
    override fun setVibrate(dev: Boolean) {
        rootView?.visibility = if (dev) View.VISIBLE else View.GONE
    }

    /**
     * Setters map to checkboxes by code, not by name: setShowChords drives devCheck, whose user
     * toggles call toggleSecondOption, and the other setters pair up just as unevenly.
     */
    override fun setShowChords(isChecked: Boolean) {
        setCheckedQuietly(devCheck, isChecked)
    }

    override fun setShowTabs(isChecked: Boolean) {
        setCheckedQuietly(soundCheck, isChecked)
    }

    override fun setLeftHanded(isChecked: Boolean) {
        setCheckedQuietly(reportCheck, isChecked)
    }

    override fun setDarkTheme(isChecked: Boolean) {
        setCheckedQuietly(debugCheck, isChecked)
    }

    override fun setKeepScreenOn(isChecked: Boolean) {
        setCheckedQuietly(lockCheck, isChecked)
    }

    override fun setNotifications(isChecked: Boolean) {
        setCheckedQuietly(removedCheck, isChecked)
    }

    override fun setMetronome(isChecked: Boolean) {
        setCheckedQuietly(autoSaveCheck, isChecked)
    }

    override fun setShowLyrics(isChecked: Boolean) {
        setCheckedQuietly(hideCheck, isChecked)
    }

    /**
     * CompoundButton runs the listener synchronously inside the isChecked setter, so the listener
     * sees the flag as true. A null box leaves everything unchanged.
     */
    private fun setCheckedQuietly(box: CheckBox?, isChecked: Boolean) {
        settingChecks = true
        box?.isChecked = isChecked
        settingChecks = false
    }

    /**
     * Sends logs through the injected FeedbackSender. The coroutine runs in the fragment's
     * lifecycleScope, so it is cancelled when the fragment is destroyed.
     */
    override fun resetSettings() {
        lifecycleScope.launch {
            engMenu.sendLogs(requireActivity())
        }
    }

    override fun showLanguage(text: String) {
        statusText?.text = text
    }

    /**
     * Clears every view reference so that a fragment kept on the back stack does not pin the old
     * view tree.
     */
    override fun onDestroyView() {
        rootView = null
        lockCheck = null
        hideCheck = null
        autoSaveCheck = null
        reportCheck = null
        removedCheck = null
        debugCheck = null
        soundCheck = null
        devCheck = null
        statusText = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the flag under BundleKey.WithRemoved, the key withRemoved reads back.
         */
        fun newInstanceArgs(withRemoved: Boolean): Bundle {
            val bundle = IntentBundle()
            bundle.setBoolean(BundleKey.WithRemoved, withRemoved)
            return bundle.getBundle()
        }
    }
}
