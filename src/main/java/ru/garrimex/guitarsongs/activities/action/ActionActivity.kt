/*
 * Hosts exactly one fragment, chosen by the Intent that launched it. Each companion factory builds
 * an extras bundle that holds the fragment's own arguments, the fragment class under the
 * default-fragment key, and optional flags for theme, ad type, the up arrow, the policy dialog and
 * songs-changed notification. On a fresh start, onCreate instantiates that class by reflection,
 * passes it the whole bundle as arguments and opens it. On recreation it only restores the title
 * written by onSaveInstanceState. The overridden ModelActivity properties read their flags from
 * the same intent, and nested preference screens open a new instance of this activity through
 * prefsIntent.
 */
package ru.garrimex.guitarsongs.activities.action

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import org.koin.android.ext.android.getKoin
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.applyActivityInsets
import ru.garrimex.guitarsongs.activities.accordinfo.AccordInfoFragment
import ru.garrimex.guitarsongs.activities.accordinfo.AccordChordsFragment
import ru.garrimex.guitarsongs.activities.accordlist.AccordListFragment
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.dbinit.DbInitFragment
import ru.garrimex.guitarsongs.activities.filemanager.FileManagerFragment
import ru.garrimex.guitarsongs.activities.general.DPadSettingsFragment
import ru.garrimex.guitarsongs.activities.general.WebViewFragment
import ru.garrimex.guitarsongs.activities.general.EngMenuFragment
import ru.garrimex.guitarsongs.activities.general.InfoFragment
import ru.garrimex.guitarsongs.activities.general.ComplaintFragment
import ru.garrimex.guitarsongs.activities.general.AboutScreen
import ru.garrimex.guitarsongs.activities.langlist.LanguageListFragment
import ru.garrimex.guitarsongs.activities.playlist.PlaylistFragment
import ru.garrimex.guitarsongs.activities.salist.SaListFragment
import ru.garrimex.guitarsongs.activities.salist.SaPagerFragment
import ru.garrimex.guitarsongs.activities.search.SearchFragment
import ru.garrimex.guitarsongs.activities.fragments.prefs.PrefsFragment
import ru.garrimex.guitarsongs.activities.settings.PremiumFeaturesFragment
import ru.garrimex.guitarsongs.activities.settings.SignInFragment
import ru.garrimex.guitarsongs.activities.settings.SystemSettingsFragment
import ru.garrimex.guitarsongs.activities.songcomment.SongCommentsFragment
import ru.garrimex.guitarsongs.activities.songedit.SongDetailsFragment
import ru.garrimex.guitarsongs.activities.songprop.SongPropFragment
import ru.garrimex.guitarsongs.activities.songtext.SongTextFragment
import ru.garrimex.guitarsongs.activities.songtext.SongPagerFragment
import ru.garrimex.guitarsongs.core.ads.AdType
import ru.garrimex.guitarsongs.core.bundle.setSA
import ru.garrimex.guitarsongs.core.entities.AuthorData
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.model.PolicyAcceptance
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.utils.lazyValue
import ru.garrimex.platform.BundleUtils2

/**
 * Implementing OnPreferenceStartScreenCallback means a nested PreferenceScreen in a hosted
 * PreferenceFragmentCompat is handed to onPreferenceStartScreen, which launches a new activity
 * instead of swapping the screen in place.
 */
class ActionActivity : ModelActivity(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

	/** When true, show action bar home (back) when this activity opens. */
	private val isHomeUpEnabled: Boolean by lazyValue {
		// Defaults to true when the extra is absent. Among the factories below, only dbInitIntent
		// stores false.
		readHomeUpFlag()
	}

	/**
	 * Read once, lazily. It is null when the intent has no AdType extra, which lets adType fall
	 * back to the base class value. songTextIntent, songsByGuidsIntent, fileManagerSaveIntent and
	 * songEditIntent put AdType.NoAd here.
	 */
	private val adTypeOverride: AdType? by lazyValue {
		readAdTypeFromIntent()
	}

	/**
	 * Read from the intent on every access rather than cached. It is false unless the factory
	 * stored true under the app-activity key.
	 */
	override val isWoodThemeEnabled: Boolean
		get() = intent.getBooleanExtra(EXTRAKEY_IS_APP_ACTIVITY, false)

	/**
	 * With NoAd the base refresh is skipped entirely. Every other ad type, including the base
	 * default, goes through ModelActivity's refresh.
	 */
	override fun onRefresh() {
		if (adType != AdType.NoAd) super.onRefresh()
	}

	override val adType: AdType
		get() {
			// An ad type given in the intent takes precedence over the ModelActivity default.
			return adTypeOverride ?: super.adType
		}

	override fun getCanShowPolicyAcceptRequestDialog(): Boolean {
		// Falls back to the base decision when the extra is absent. Only policyIntent stores
		// false, so the policy screen itself does not raise the policy acceptance request dialog.
		return intent.getBooleanExtra(EXTRAKEY_CAN_SHOW_POLICY_ACCEPT_REQUEST_DIALOG, super.getCanShowPolicyAcceptRequestDialog())
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.setContentView(R.layout.activity_action)

		supportActionBar?.setDisplayHomeAsUpEnabled(isHomeUpEnabled)
		// The default fragment is built only when savedInstanceState is null, so a configuration
		// change does not create a second copy. On recreation only the saved title is restored.
		if (null != savedInstanceState) title = savedInstanceState.getString(EXTRAKEY_TITLE)
		else {
			intent.getStringExtra(EXTRAKEY_TITLE)?.let { title = it }
			// Precondition: the intent must carry extras. Every factory in the companion puts a
			// bundle, so launching this activity any other way fails here.
			val extras = intent.extras!!

			try {
				// On API 33 and above the typed getSerializable is used. Older versions use the
				// deprecated untyped call with a safe cast, which yields null for a missing or
				// non-Class value. A null then fails at the !! below with a NullPointerException,
				// which the catch clauses do not cover.
				val fragmentClass = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) extras.getSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, Class::class.java)
				else @Suppress("DEPRECATION") (extras.getSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS) as? Class<*>)
				(fragmentClass!!.getDeclaredConstructor().newInstance() as Fragment).run {
					// The whole extras bundle, including this activity's own keys, becomes the
					// fragment's arguments. Fragment argument keys and the keys in the companion
					// therefore share one namespace.
					arguments = extras
					openFragment(this)
				}
			} catch (e: InstantiationException) {
				// Only these two reflection failures are printed. The activity then keeps its
				// layout with no fragment opened, and any other exception from the reflective
				// calls propagates.
				e.printStackTrace()
			} catch (e: IllegalAccessException) {
				e.printStackTrace()
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			// On Android 11 and above this asks for content to be laid out into the display cutout
			// area in every orientation.
			window.attributes.apply { layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS }

		applyActivityInsets(false)
	}

	override fun onDestroy() {
		// The flag is set only by prefsIntent. Closing a settings screen therefore pushes Unit
		// into SongsModel's songs-changed holder before the activity goes away. The Koin lookup
		// for activityModel usually happens here, on first access.
		if (intent.getBooleanExtra(EXTRAKEY_NOTIFY_SONGS_CHANGED, false)) activityModel.getSongsChanged().set(Unit)
		super.onDestroy()
	}

	override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, preferenceScreen: PreferenceScreen): Boolean {
		// The screen's key is mapped to a SettingsSection by label and opened as a new
		// ActionActivity with no highlight key. let { true } replaces startActivity's Unit with
		// true, which tells the preference fragment the screen was handled.
		return startActivity(prefsIntent(this, SettingsSection.findByLabel(preferenceScreen.key), null)).let { true }
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Saved so that onCreate can restore the title on recreation without reinstantiating the
		// fragment.
		outState.putString(EXTRAKEY_TITLE, title.toString())
	}

	companion object {
		/**
		 * The song text screen opens with ads disabled through the NoAd override.
		 */
		fun songTextIntent(context: Context, path: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SongTextFragment.createArguments(path).apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SongTextFragment::class.java)
				putSerializable(EXTRAKEY_AD_TYPE, AdType.NoAd)
			}) }
		}
		/**
		 * position is passed with the list to SongPagerFragment.create. Ads are disabled.
		 */
		fun songsByGuidsIntent(context: Context, saList: List<SongAuthor>, position: Int): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SongPagerFragment.create(saList, position).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SongPagerFragment::class.java)
				it.putSerializable(EXTRAKEY_AD_TYPE, AdType.NoAd)
			}) }

		}

		/**
		 * The letter is passed as a one-character String. "KFAA" is set to true alongside the
		 * class.
		 */
		fun lettersSongsIntent(context: Context, letter: Char): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SaListFragment.newInstanceByLetter(SongsTab.LettersSongs, letter.toString())
				.also {
					it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SaListFragment::class.java)
					it.putBoolean("KFAA", true)
				}) }
		}

		/**
		 * Songs are listed by author name under the UsersSongs tab, with "KFAA" set to true.
		 */
		fun userSongsIntent(context: Context, userName: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SaListFragment.newInstanceByAuthor(SongsTab.UsersSongs, userName)
				.also {
					it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SaListFragment::class.java)
					it.putBoolean("KFAA", true)
				}) }
		}

		/**
		 * Sets the app-activity flag and suppresses the policy acceptance request dialog, so this
		 * screen never prompts over the policy it displays.
		 */
		fun policyIntent(context: Context, title: String, policy: PolicyAcceptance): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(WebViewFragment.newInstanceArgs(title, policy)
				.also {
					it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, WebViewFragment::class.java)
					it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
					it.putBoolean(EXTRAKEY_CAN_SHOW_POLICY_ACCEPT_REQUEST_DIALOG, false)
				}) }
		}

		/**
		 * The five file manager factories differ only in which FileManagerFragment argument
		 * builder they call. All of them set the app-activity flag.
		 */
		fun fileManagerIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(FileManagerFragment.newAudioPickerArgs()
				.also {
					it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, FileManagerFragment::class.java)
					it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				}) }
		}
		/**
		 * The only file manager variant that also disables ads.
		 */
		fun fileManagerSaveIntent(context: Context, initialPath: String, defaultFilename: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(FileManagerFragment.newDirectoryAndFileArgs(initialPath, defaultFilename).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, FileManagerFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				it.putSerializable(EXTRAKEY_AD_TYPE, AdType.NoAd)
			}) }
		}
		fun fileManagerOpenIntent(context: Context, initialPath: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(FileManagerFragment.newDirectoryArgs(initialPath).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, FileManagerFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
			}) }
		}
		fun fileManagerTypeIntent(context: Context, type: String, initialPath: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(FileManagerFragment.newFileArgs(initialPath, type).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, FileManagerFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
			}) }
		}
		fun fileManagerFilterIntent(context: Context, initialPath: String, type: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(FileManagerFragment.newMultipleFilesArgs(initialPath, type).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, FileManagerFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
			}) }
		}

		/**
		 * The caller's drawInStatusBar value is stored directly under "KFAA", unlike most
		 * factories, which hard-code that key.
		 */
		fun chordInfoIntent(context: Context, title: String, chord: Chord, drawInStatusBar: Boolean): Intent {
			return Intent(context, ActionActivity::class.java).apply {
				putExtras(AccordInfoFragment.createArgs(title, chord).also {
					it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, AccordInfoFragment::class.java)
					it.putBoolean("KFAA", drawInStatusBar)
				}) }
		}

		fun accordIntent(context: Context, accordName: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(AccordListFragment.createArguments(accordName).apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, AccordListFragment::class.java)
				putBoolean("KFAA", true)
			}) }
		}

		fun chordsIntent(context: Context, chords: List<Chord>): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(AccordChordsFragment.createArgs(chords).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, AccordChordsFragment::class.java)
				it.putBoolean("KFAA", false)
			}) }
		}
		/**
		 * Each GsAuthor is wrapped in an AuthorData and stored as a parcelable ArrayList. The list
		 * and the start position go under "SaPF.EAL" and "SaPF.EDP", next to the arguments from
		 * SaPagerFragment.createArguments.
		 */
		fun authorSongsIntent(context: Context, type: SongsTab, authors: List<GsAuthor>, position: Int): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SaPagerFragment.createArguments(type)
				.also {
					it.putParcelableArrayList("SaPF.EAL", ArrayList(authors.map { AuthorData(it) }))
					it.putInt("SaPF.EDP", position)
					it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SaPagerFragment::class.java)
					it.putBoolean("KFAA", true)
				}) }
		}

		fun authorListLetterIntent(context: Context, letterPrefix: Char): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(AuthorListFragment.getLetterArguments(letterPrefix.toString()).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, AuthorListFragment::class.java)
				it.putBoolean("KFAA", true)
			}) }
		}

		/**
		 * Opens DPadSettingsFragment from an otherwise empty bundle, with the app-activity flag
		 * and "KFAA" both set to true.
		 */
		fun generalIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, DPadSettingsFragment::class.java)
				putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				putBoolean("KFAA", true)
			}) }
		}

		fun infoIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, InfoFragment::class.java)
				putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				putBoolean("KFAA", true)
			}) }
		}

		/**
		 * Opens DbInitFragment with the up arrow turned off. This is the only place
		 * EXTRAKEY_IS_HOME_UP_ENABLED is written.
		 */
		fun dbInitIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, DbInitFragment::class.java)
				putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				putBoolean(EXTRAKEY_IS_HOME_UP_ENABLED, false)
			}) }
		}

		/**
		 * doFinishActivity is forwarded into EngMenuFragment's arguments and is not read by this
		 * activity.
		 */
		fun pageIntent(context: Context, doFinishActivity: Boolean): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(EngMenuFragment.newInstanceArgs(doFinishActivity).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, EngMenuFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
			}) }
		}

		/**
		 * Opens AboutScreen. No app-activity flag is set, so isWoodThemeEnabled is false here.
		 */
		fun blankIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, AboutScreen::class.java)
				putBoolean("KFAA", true)
			}) }
		}

		/**
		 * Opens AuthorListFragment with TabType.Hidden arguments.
		 */
		fun hiddenAuthorsIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(AuthorListFragment.getTypeArguments(TabType.Hidden).apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, AuthorListFragment::class.java)
				putBoolean("KFAA", true)
			}) }
		}

		fun languageListIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, LanguageListFragment::class.java)
				putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				putBoolean("KFAA", true)
			}) }
		}

		fun playlistFolderIntent(context: Context, folder: GsFolder): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(PlaylistFragment.newArguments(folder).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, PlaylistFragment::class.java)
				it.putBoolean("KFAA", true)
			}) }
		}

		/**
		 * Opens ComplaintFragment. The song-author is written into the same bundle through
		 * BundleUtils2's setSA wrapper, not through a fragment argument builder.
		 */
		fun songAttributesIntent(context: Context, sa: SongAuthor): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, ComplaintFragment::class.java)
				putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				BundleUtils2.fromBundle(this).setSA(sa)
			}) }
		}

		/**
		 * Opens PremiumFeaturesFragment with "KFAA" set to false.
		 */
		fun settingsIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, PremiumFeaturesFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				it.putBoolean("KFAA", false)
			}) }
		}

		/**
		 * Adds only the class extra, so every flag keeps its default: wood theme off, up arrow on
		 * and the base ad type.
		 */
		fun searchIntent(context: Context, text: String): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SearchFragment.createArguments(text).apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SearchFragment::class.java)
			})
			}
		}

		/**
		 * SettingsSection.SystemSettings gets SystemSettingsFragment and every other section gets
		 * PrefsFragment. Both receive PrefsFragment.argsFor arguments and set the notify flag that
		 * onDestroy checks. For example, a nested screen opened from onPreferenceStartScreen
		 * always comes through here with highlightKey null.
		 */
		fun prefsIntent(context: Context, key: SettingsSection, highlightKey: SettingKey?): Intent {
			return Intent(context, ActionActivity::class.java).apply {
				putExtras(PrefsFragment.argsFor(key, highlightKey).also {
					if (key == SettingsSection.SystemSettings)
						it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SystemSettingsFragment::class.java)
					else
						it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, PrefsFragment::class.java)
					it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
					it.putBoolean(EXTRAKEY_NOTIFY_SONGS_CHANGED, true)
				}) }
		}

		/**
		 * Opens SignInFragment with only the app-activity flag set.
		 */
		fun appSettingsIntent(context: Context): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().apply {
				putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SignInFragment::class.java)
				putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
			}) }
		}

		fun songCommentIntent(context: Context, sa: SongAuthor): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SongCommentsFragment.createArguments(sa).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SongCommentsFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				it.putBoolean("KFAA", false)
			}) }
		}

		/**
		 * The fragment arguments are built by hand: the class, the app-activity flag, "KFAA" set
		 * to true, NoAd, and the song-author through setSA.
		 */
		fun songEditIntent(context: Context, sa: SongAuthor): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(Bundle().also { it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SongDetailsFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
				it.putBoolean("KFAA", true)
				it.putSerializable(EXTRAKEY_AD_TYPE, AdType.NoAd)
				BundleUtils2.fromBundle(it).setSA(sa)
			}) }
		}

		/**
		 * SongPropFragment.create supplies the arguments, and only the class and app-activity flag
		 * are added.
		 */
		fun songPropertiesIntent(context: Context, sa: SongAuthor): Intent {
			return Intent(context, ActionActivity::class.java).apply { putExtras(SongPropFragment.create(sa).also {
				it.putSerializable(EXTRAKEY_DEFAULT_FRAGMENT_CLASS, SongPropFragment::class.java)
				it.putBoolean(EXTRAKEY_IS_APP_ACTIVITY, true)
			}) }
		}

		/**
		 * These keys are private, so only this class writes and reads them. They sit in the same
		 * bundle as each fragment's argument keys and must not collide with those.
		 */
		private const val EXTRAKEY_TITLE = "AA.T"
		private const val EXTRAKEY_IS_APP_ACTIVITY = "AA.IA"
		private const val EXTRAKEY_CAN_SHOW_POLICY_ACCEPT_REQUEST_DIALOG = "AA.CSPARD"
		private const val EXTRAKEY_DEFAULT_FRAGMENT_CLASS = "AA.DFC"
		private const val EXTRAKEY_NOTIFY_SONGS_CHANGED = "AA.NSCN"
		private const val EXTRAKEY_IS_HOME_UP_ENABLED = "AA.KNNUA"
		private const val EXTRAKEY_AD_TYPE = "AA.AT"
	}

	/**
	 * Resolved from Koin on first access under a synchronized lazy, so activities that never touch
	 * it never look it up.
	 */
	private val activityModel: SongsModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<SongsModel>() }

	private fun readHomeUpFlag(): Boolean {
		// Called once through the isHomeUpEnabled lazy delegate.
		return intent.getBooleanExtra(EXTRAKEY_IS_HOME_UP_ENABLED, true)
	}

	@Suppress("DEPRECATION")
	private fun readAdTypeFromIntent(): AdType? {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			intent.getSerializableExtra(EXTRAKEY_AD_TYPE, AdType::class.java)
		else
			intent.getSerializableExtra(EXTRAKEY_AD_TYPE) as? AdType
	}
}
