/*
 * Shows one section of the app's preference screen and acts as the view for a settings presenter.
 * The section is inflated from a single XML resource at the root key given in the arguments. The
 * presenter comes from a screen component built on the host activity's screen controller. Clicks
 * on a fixed set of preference keys are turned into menu actions and handed to the presenter,
 * which calls back into the view methods. Those methods write summaries, titles, visibility or
 * checked state onto preferences, or show dialogs in the child fragment manager. The presenter is
 * created in onCreateView, attached in onStart and detached in onStop, and the callbacks rely on
 * that order.
 */
package ru.garrimex.guitarsongs.activities.fragments.prefs

import ru.garrimex.guitarsongs.core.screens.base.DialogViewDefaults
import ru.garrimex.guitarsongs.activities.dialogs.PurchaseConfirmDialog
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.screens.dialogs.InputKind
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.R
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import org.koin.android.ext.android.inject
import ru.garrimex.guitarsongs.XmlIds
import ru.garrimex.guitarsongs.activities.TaskActivity
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.applyFragmentInsets
import ru.garrimex.guitarsongs.activities.dialogs.AlertDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.BaseDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.ChoiceDialog
import ru.garrimex.guitarsongs.activities.dialogs.InputDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.MultiChoiceDialogFragment
import ru.garrimex.guitarsongs.activities.dialogs.ProgressDialogFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.ResourceIds
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.base.ExtendedView
import ru.garrimex.guitarsongs.core.screens.base.FilterView
import ru.garrimex.guitarsongs.core.screens.base.SongListData
import ru.garrimex.guitarsongs.core.screens.main.MainViewModel
import ru.garrimex.guitarsongs.core.screens.main.ScreenComponent
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection
import ru.garrimex.guitarsongs.core.screens.settings.SettingsAccountView
import ru.garrimex.guitarsongs.core.screens.settings.SettingsCredentialsView
import ru.garrimex.guitarsongs.core.screens.settings.SettingsFormView
import ru.garrimex.guitarsongs.core.screens.settings.SettingsPresenter
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.googlesdk.GoogleAuthManager

/**
 * One class serves several presenter view interfaces, so many callbacks from different interfaces
 * end up writing to a fixed preference key rather than to a field of their own.
 */
class PrefsFragment : PreferenceFragmentCompat(),
    FilterView, SettingsAccountView, SettingsCredentialsView, SettingsFormView, ExtendedView,
    Preference.OnPreferenceClickListener {

    companion object {
        // Возвращает аргументы для подчиненного фрагмента
        fun argsFor(location: SettingsSection, settingKey: SettingKey?): Bundle {
            return Bundle().apply {
                // A section without a label adds no root key, so the whole preference tree from
                // the resource is shown.
                location.label?.let { putString(ARG_PREFERENCE_ROOT, it) }
                settingKey?.let { putSerializable("PF.PCOS", it) }
            }
        }
    }

    private val settings: AppSettings by inject()
    private val analytics: AnalyticsLogger by inject()
    /**
     * Built on first access, which must happen while the fragment is attached, because navigator
     * calls requireActivity.
     */
    private val mainScreen by lazyValue { ScreenComponent(navigator) }

    /**
     * Assigned in onCreateView; onStart, onStop and showDialog all need it assigned before they
     * run.
     */
    private lateinit var presenter: SettingsPresenter


    private val syncManager: GoogleAuthManager by inject()
    /**
     * Set in onCreateView only on a fresh creation, then clicked and cleared in onStart, so it
     * fires at most once per creation.
     */
    private var pendingPreference: Preference? = null
    /**
     * Root key that was actually used for inflation, or null after the fallback to the full tree.
     * It picks the presenter's section, the activity title and the analytics name.
     */
    private var prefsKey: String? = null


    /**
     * Runs on every onCreate, so the conditions are checked again whenever the fragment is
     * recreated.
     */
    private fun removeHiddenPreferences() {
        findPreference<Preference>(SettingKey.EHelpToTranslate.code)?.let {
            if (settings.helpToTranslateUrl.isEmpty()) {
                preferenceScreen.removePreference(it)
            }
        }
        // The findPreference check limits removal to sections that actually contain the key; both
        // sync entries stay hidden while the user is not signed in.
        if (findPreference<Preference?>(SettingKey.ESyncData.code) != null && !syncManager.isSignedIn()) {
            preferenceScreen.removePreferenceRecursively(SettingKey.ESyncData.code)
        }
        if (findPreference<Preference?>(SettingKey.EEmailForSync.code) != null && !syncManager.isSignedIn()) {
            preferenceScreen.removePreferenceRecursively(SettingKey.EEmailForSync.code)
        }
    }

    /**
     * Covers the actions the presenter shows or hides through setSortOrder, mapping each to its
     * preference.
     */
    private fun toPreferenceKey(menuAction: MenuAction): SettingKey {
        return when (menuAction) {
            MenuAction.ShowPremiumFeatures -> SettingKey.EInAppFeatures
            MenuAction.DisableAds -> SettingKey.EDisableAds
            MenuAction.ChooseLanguage -> SettingKey.ESongsLanguage
            else -> TODO("Unknown menu action $menuAction")
        }
    }

    /**
     * Every key registered in attachClickListener except EHelpToTranslate must have a case here,
     * because onPreferenceClick handles that one before calling this.
     */
    private fun toMenuAction(key: String): MenuAction {
        return when (key) {
            // Both language entries lead to the same action; the presenter receives no information
            // about which of the two was tapped.
            SettingKey.EAppLanguage.code -> MenuAction.ChooseLanguage
            SettingKey.ESongsLanguage.code -> MenuAction.ChooseLanguage
            SettingKey.EDesign.code -> MenuAction.ChooseDesign
            SettingKey.ESongTextSize.code -> MenuAction.SongSize
            SettingKey.EShowAccordsLayouts.code -> MenuAction.ShowAccordsLayouts
            SettingKey.EPrintAccordsLayouts.code -> MenuAction.PrintAccordsLayouts
            SettingKey.EPrintLayouts.code -> MenuAction.PrintLayouts
            SettingKey.EInstrument.code -> MenuAction.ChooseInstrument
            SettingKey.EUserNotation.code -> MenuAction.ChooseNotation
            SettingKey.EEmailForSync.code -> MenuAction.SignIn
            SettingKey.EInfoScreen.code -> MenuAction.ShowDbInfo
            SettingKey.EDPadKeysScreen.code -> MenuAction.ShowDPadKeys
            SettingKey.EAboutLibrariesScreen.code -> MenuAction.AboutLibraries
            SettingKey.EInviteFriend.code -> MenuAction.InviteFriend
            SettingKey.EDisableAds.code -> MenuAction.DisableAds
            SettingKey.EInAppFeatures.code -> MenuAction.ShowPremiumFeatures
            SettingKey.EBackup.code -> MenuAction.BackupDb
            SettingKey.ERestore.code -> MenuAction.RestoreDb
            SettingKey.ESyncData.code -> MenuAction.ChangeSyncData
            SettingKey.ECanUseFts.code -> MenuAction.ChangeFtsUsageValue
            SettingKey.EAudioFolderPath.code -> MenuAction.AudioFolderPath
            "EAutoSearchAudioFiles" -> MenuAction.AutoSearchAudioFiles
            else -> TODO("Unknown key $key")
        }
    }

    /**
     * Read again on each access; the host activity must be a TaskActivity or the cast throws.
     */
    private val navigator: MainViewModel get() = (requireActivity() as TaskActivity).screenController

    /**
     * The theme is applied to the application context first, so the new MainActivity starts with
     * it. CLEAR_TASK with NEW_TASK ends the current task's activities, this fragment's host
     * included.
     */
    private fun restartMainActivity() {
        requireContext().applicationContext.let { UiUtils.applyDesign(it, settings.appTheme) }
        Intent(activity, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            startActivity(it)
        }
    }

    /**
     * Only the listed keys get this fragment as their click listener. Other preferences keep the
     * library's default handling, for example toggling a checkbox.
     */
    private fun attachClickListener(pref: Preference) {
        when (pref.key) {
            SettingKey.ESyncData.code,
            SettingKey.EEmailForSync.code,
            SettingKey.ESongsLanguage.code,
            SettingKey.EHelpToTranslate.code,
            SettingKey.EAudioFolderPath.code,
            SettingKey.EAppLanguage.code, SettingKey.EDesign.code, SettingKey.ESongTextSize.code,
            SettingKey.ECanUseFts.code, "EAutoSearchAudioFiles",
            SettingKey.EShowAccordsLayouts.code, SettingKey.EPrintAccordsLayouts.code, SettingKey.EPrintLayouts.code,
            SettingKey.EInstrument.code, SettingKey.EUserNotation.code,
            SettingKey.EInviteFriend.code, SettingKey.EDisableAds.code, SettingKey.EInAppFeatures.code,
            SettingKey.EDPadKeysScreen.code, SettingKey.EInfoScreen.code, SettingKey.EBackup.code, SettingKey.ERestore.code -> {
                pref.onPreferenceClickListener = this
            }

            else -> Unit
        }
    }

    private fun updateSummary(preference: Preference) {
        applySummary(preference, null)
    }

    // Shows the current text or the selected list entry as the summary
    private fun applySummary(preference: Preference?, newValue: String?) {
        if (preference == null) return
        when (preference) {
            is EditTextPreference -> preference.summary = preference.text
            is ListPreference -> {
                // With no stored value, nothing is set even if newValue is given.
                if (preference.value != null && preference.entries != null) {
                    val value = newValue ?: preference.value as String
                    val index = preference.entryValues.indexOf(value)
                    // A value missing from entryValues gives index -1 and leaves the previous
                    // summary in place.
                    if (index >= 0) {
                        preference.summary = preference.entries[index]
                    }
                }
            }
        }
    }

    private fun setPreferenceVisible(key: SettingKey, isVisible: Boolean) {
        findPreference<Preference>(key.code)?.isVisible = isVisible
    }

    /**
     * Hidden entries are removed before the walk, so removed preferences get no listener and no
     * summary.
     */
    private fun setupPreferences() {
        removeHiddenPreferences()
        // Iterate through all preferences on screen
        UiUtils.forEachPreference(preferenceScreen) { p ->
            attachClickListener(p)
            updateSummary(p)
        }
    }

    /**
     * The dialog is shown first and then registered with the presenter under the same tag, so the
     * presenter can route its result.
     */
    private fun showDialog(tag: String, dialog: BaseDialogFragment) {
        dialog.show(childFragmentManager, tag)
        presenter.select(tag, dialog)
    }

    private fun setSummary(settingKey: SettingKey, value: String?) {
        // A null value keeps the summary that is already there.
        if (value != null) {
            preferenceScreen.findPreference<Preference>(settingKey.code)?.summary = value
        }
    }

    private fun setPreferenceTitle(settingKey: SettingKey, title: String) {
        preferenceScreen.findPreference<Preference>(settingKey.code)?.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so preferenceScreen exists
        // by the time setupPreferences runs.
        super.onCreate(savedInstanceState)
        setupPreferences()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // If inflating at the given root key throws, the full tree is loaded instead and prefsKey
        // is cleared, so the title, name and presenter section fall back to the main screen.
        try {
            prefsKey = rootKey
            setPreferencesFromResource(XmlIds.preferences, rootKey)
        } catch (_: Exception) {
            prefsKey = null
            setPreferencesFromResource(XmlIds.preferences, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The section comes from the key that was really inflated, not from the raw argument.
        val location = SettingsSection.findByLabel(prefsKey)
        presenter = mainScreen.settings.getPresenter(location)
        // After recreation with saved state, the argument key is not clicked again.
        if (savedInstanceState == null) {
            arguments?.let { args ->
                val key =
                    if (Build.VERSION.SDK_INT >= 33) args.getSerializable("PF.PCOS", SettingKey::class.java)
                    else args.getSerializable("PF.PCOS") as? SettingKey
                key?.let { pendingPreference = findPreference(it.code) }
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainScreen.close()
    }

    override fun onStart() {
        super.onStart()
        // The view is attached before the presenter starts and before child fragments are
        // attached, so callbacks made during start can reach this view.
        presenter.attachView(this)
        presenter.onStart()
        for (child in presenter.items) UiUtils.attachChildFragment(this, child, presenter)
        // The pending click runs only after attachment, so the presenter can answer it at once,
        // and clearing it stops later onStart calls from repeating it.
        pendingPreference?.let { preference ->
            onPreferenceClick(preference)
            pendingPreference = null
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // The translation entry opens its URL with ACTION_VIEW and does not go through the
        // presenter.
        if (preference.key == SettingKey.EHelpToTranslate.code) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(settings.helpToTranslateUrl)))
            return true
        }
        // Keys reaching this point come from attachClickListener or from the argument lookup by
        // code, so they are not null.
        val key = toMenuAction(preference.key!!)
        presenter.isFeatureAvailable(key)
        // Returning true marks the click as handled, so the library performs no default action for
        // these entries.
        return true
    }

    override fun getSearchText(): String? = null

    /**
     * Has an effect only when this section contains that key as a CheckBoxPreference.
     */
    override fun setFlag(isEnabled: Boolean) {
        (findPreference<Preference>("EUseBlankSongsScreenBackground") as? CheckBoxPreference)?.isEnabled = isEnabled
    }

    /**
     * For example, a root key "audio" gives "Pref audio", and no root key gives "Pref Main".
     */
    override fun getName(): String =
        prefsKey?.let { "Pref $it" } ?: "Pref Main"

    override fun setFilterType(action: ItemAction, isVisible: Boolean): Unit = Unit

    override fun onResume() {
        super.onResume()
        // Attached again on every resume, so returning to this section is reported each time.
        analytics.attachTo(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A section takes its title from its root preference; the main screen uses the settings
        // title string.
        requireActivity().title =
            prefsKey?.let { findPreference<Preference>(it)?.title.toString() }
                ?: getString(ResourceIds.settingsTitle)
        // R here is the preference library's, so recycler_view is the list inside the library's
        // own layout.
        applyFragmentInsets(view.findViewById<RecyclerView>(R.id.recycler_view)!!)
    }

    override fun showSongsDialog(
        tag: String,
        title: String,
        listNames: List<String>,
        defaultPos: Int,
        neutralButton: String?,
    ) {
        // Presenter choice requests are shown as a single-choice dialog.
        showDialog(tag, ChoiceDialog.newInstance(title, listNames, defaultPos, neutralButton))
    }

    override fun showFileInfo(
        tag: String,
        title: String?,
        message: String,
        positiveButtonText: String?,
        negativeButtonText: String?,
        neutralButtonText: String?,
        canCancel: Boolean,
    ) {
        // Null button texts are passed through as given to the alert dialog.
        showDialog(
            tag, AlertDialogFragment.newInstance(
                title = title,
                message = message,
                positiveText = positiveButtonText,
                negativeText = negativeButtonText,
                neutralText = neutralButtonText,
                cancellable = canCancel,
            )
        )
    }

    override fun showFilterDialog(
        tag: String,
        title: String,
        listNames: List<String>,
        selectedIndices: IntArray,
        neutralButton: String?,
        isCancelable: Boolean,
    ) {
        // The selected indices mark the entries that start checked in the multi-choice dialog.
        showDialog(
            tag, MultiChoiceDialogFragment.newInstance(
                title, listNames, selectedIndices, neutralButton, isCancelable
            )
        )
    }

    override fun showTagsDialog(
        tag: String,
        title: String,
        inputType: Set<InputKind>,
        defaultText: String,
    ) {
        // The input kinds are passed as they are to the input dialog.
        showDialog(tag, InputDialogFragment.newInstance(title, inputType, defaultText))
    }

    override fun showSortDialog(
        tag: String,
        delegate: SongListData,
        message: String,
        canCancel: Boolean,
    ) {
        // Shows only a progress dialog with the message and cancel flag.
        showDialog(tag, ProgressDialogFragment.newInstance(message, canCancel))
    }

    private fun onPurchaseFinished() {
        // The stored app language, if any, is set as the application locales before the restart,
        // so the new activities use it.
        context?.let { context ->
            UiUtils.getAppLanguage(context)?.let { language ->
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language))
            }
        }
        restartMainActivity()
        // The General settings screen is started after the restart intent, so the user is taken
        // back to settings.
        ActionActivity.prefsIntent(requireContext(), SettingsSection.General, null)
            .let { startActivity(it) }
    }

    /**
     * The presenter's password summary is shown on the audio folder entry.
     */
    override fun setPassword(summary: String) {
        setSummary(SettingKey.EAudioFolderPath, summary)
    }

    private fun setAudioFolderSummary(summary: String) {
        setSummary(SettingKey.EAudioFolderPath, summary)
    }

    /**
     * The presenter's progress callback runs the purchase-finished sequence: locale, restart, then
     * settings.
     */
    override fun showProgress() = onPurchaseFinished()

    override fun setQuery(query: String) = Unit

    override fun showErrorDialog() = Unit

    override fun showPurchase(tag: String, productInfo: ProductInfo2, policyType: PolicyType?) =
        showDialog(tag, PurchaseConfirmDialog.newInstance(productInfo, policyType))

    override fun showSongInfo(tag: String, needToAcceptPolicy: PolicyType) =
        (requireActivity() as TaskActivity).showSongInfo(tag, needToAcceptPolicy)

    override fun showError(tag: String) = (requireActivity() as TaskActivity).showError(tag)

    override fun onRefresh() {
        (activity as? ExtendedView)?.onRefresh()
    }

    /**
     * The presenter asks through this whether a policy dialog can be shown over this fragment.
     */
    override fun getCanShowPolicyAcceptRequestDialog(): Boolean = DialogViewDefaults.isDialogSupported(this)

    /**
     * From here down, each text callback writes into a fixed preference: name error to instrument,
     * email error to print layouts, password error to chord print, summary to chord display, title
     * to text size, value to design, hint to app language and description to notation.
     */
    override fun setNameError(summary: String) {
        setSummary(SettingKey.EInstrument, summary)
    }

    override fun setEmailError(summary: String) {
        setSummary(SettingKey.EPrintLayouts, summary)
    }

    override fun setPasswordError(summary: String) {
        setSummary(SettingKey.EPrintAccordsLayouts, summary)
    }

    override fun setSummary(summary: String) {
        setSummary(SettingKey.EShowAccordsLayouts, summary)
    }

    override fun setTitleText(summary: String) {
        setSummary(SettingKey.ESongTextSize, summary)
    }

    override fun setValue(summary: String) {
        setSummary(SettingKey.EDesign, summary)
    }

    override fun setHint(summary: String) {
        setSummary(SettingKey.EAppLanguage, summary)
    }

    override fun setDescription(summary: String) {
        setSummary(SettingKey.EUserNotation, summary)
    }

    /**
     * The email error replaces the title of the sync email entry, not its summary.
     */
    override fun showEmailError(summary: String) {
        setPreferenceTitle(SettingKey.EEmailForSync, summary)
    }

    /**
     * Written directly, so an empty string still replaces the summary, unlike the null check in
     * setSummary.
     */
    override fun showPasswordError(summary: String) {
        findPreference<Preference>(SettingKey.ESyncData.code)?.summary = summary
    }

    /**
     * Only the actions handled in toPreferenceKey can be shown or hidden this way.
     */
    override fun setSortOrder(action: MenuAction, isVisible: Boolean) {
        setPreferenceVisible(toPreferenceKey(action), isVisible)
    }

    override fun setEmail(title: String) = Unit

    override fun setEnabled(isEnabled: Boolean) {
        findPreference<Preference>("EPrintLayouts")?.isEnabled = isEnabled
    }

    override fun setVisible(isVisible: Boolean) {
        findPreference<Preference>("EAudioFolderPath")?.isVisible = isVisible
    }

    /**
     * The same checkbox is written here and read by isValid, so the presenter can both set it and
     * read it back.
     */
    override fun setLoading(isChecked: Boolean) {
        (findPreference<Preference>("EAutoSearchAudioFiles") as? CheckBoxPreference)?.isChecked = isChecked
    }

    override fun isValid(): Boolean {
        // Returns false both when the box is unchecked and when this section does not contain it.
        return (findPreference<Preference>("EAutoSearchAudioFiles") as? CheckBoxPreference)?.isChecked == true
    }
}
