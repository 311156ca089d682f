package ru.garrimex.guitarsongs.activities.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ru.garrimex.googlesdk.GoogleSdkService
import ru.garrimex.googlesdk.GoogleSignInHelper
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.accordfamilylist.AccordFamilyFragment
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.dbinit.DbInitActivity
import ru.garrimex.guitarsongs.activities.filemanager.FileManagerFragment
import ru.garrimex.guitarsongs.activities.folderlist.FolderListFragment
import ru.garrimex.guitarsongs.activities.fslist.FileListFragment
import ru.garrimex.guitarsongs.activities.general.AboutScreen
import ru.garrimex.guitarsongs.activities.general.TabsFragment
import ru.garrimex.guitarsongs.activities.letterlist.LetterListScreens
import ru.garrimex.guitarsongs.activities.salist.SaListFragment
import ru.garrimex.guitarsongs.activities.songedit.SongEditTextFragment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setSerializable
import ru.garrimex.guitarsongs.core.bundle.setString
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.PolicyAcceptance
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.delegates.BillingAdsDelegate
import ru.garrimex.guitarsongs.core.screens.base.presenters.CompositePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.PickerType
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.screens.folderlist.FolderListScreen
import ru.garrimex.guitarsongs.core.screens.letters.LettersModule
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection
import ru.garrimex.guitarsongs.core.utils.Chord
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.screens.main.AdGatedNavigator
import ru.garrimex.io.DecodedUri
import ru.garrimex.platform.toActivity

/**
 * The router of one activity's scope. The activity attaches itself in onCreate (pushScreen) and
 * leaves in onDestroy (replaceScreen); its presenter, handed over in onCreate (detachPresenter)
 * and taken back in onDestroy (attachListPresenter), gets the results of the screens opened from
 * it. Leaving a screen and starting another go through the ad gate. Screens open as fragments in
 * MainActivity's container or in ActionActivity; the calls of a screen that is not in the build
 * yet open nothing until that screen comes in.
 */
class AppRouter(private val navigator: AdGatedNavigator) : MainRouter, KoinComponent {

    private val localizer: Localizer by inject()
    private val billing: BillingAdsDelegate by inject()
    private val googleDrive: GoogleSdkService by inject()
    private val settings: AppSettings by inject()

    private var screen: NamedItem? = null
    private val resultHandlers = mutableListOf<ScreenRouter>()

    private val activity: Activity? get() = screen?.toActivity()

    // region [ Activity lifecycle ]

    override fun pushScreen(screenId: NamedItem) {
        screen = screenId
        navigator.attachScreen(screenId)
    }

    override fun replaceScreen(screenId: NamedItem) {
        navigator.detachScreen(screenId)
        if (screen == screenId) screen = null
    }

    override fun openScreen(screen: NamedItem) = navigator.onScreenStart(screen)

    override fun openScreenWithAnimation(screen: NamedItem, animate: Boolean) =
        navigator.onScreenVisibilityChanged(screen, animate)

    override fun detachPresenter(basePresenter: BasePresenter) {
        if (basePresenter is ScreenRouter) bindPresenter(basePresenter)
    }

    override fun attachListPresenter(basePresenter: BasePresenter) {
        if (basePresenter is ScreenRouter) unbindPresenter(basePresenter)
    }

    override fun bindPresenter(screenRouterPresenter: ScreenRouter) {
        resultHandlers.add(screenRouterPresenter)
    }

    override fun unbindPresenter(screenRouterPresenter: ScreenRouter) {
        resultHandlers.remove(screenRouterPresenter)
    }

    /**
     * A screen is started with its ScreenType's ordinal as the request code; other codes report
     * UnknownScreen.
     */
    override fun showResultOf(resId: Int, bundle: IntentBundle) {
        // HMS's resolution (the Huawei ID sign-in), which HuaweiBillingSdk starts with 12346, answers the billing.
        if (resId == 12346) screen?.let { billing.restoreState(it, bundle) }
        val type = ScreenType.entries.getOrElse(resId) { ScreenType.UnknownScreen }
        resultHandlers.toList().forEach { it.handleResult(type, bundle) }
    }

    // endregion

    // region [ Leaving ]

    override fun closeScreen() = navigator.proceed()

    override fun goBack() = navigator.proceed()

    override fun onBack() = navigator.proceed()

    override fun closeAll() {
        activity?.finishAffinity()
    }

    override fun openMainScreen() {
        val activity = activity ?: return
        val intent = Intent(activity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    // endregion

    // region [ Outside the app ]

    /**
     * A web address opens in the browser; a folder path opens the folder picker, whose answer
     * comes back as PickFolderScreen.
     */
    override fun openUrl(value: String) {
        val activity = activity ?: return
        if (value.startsWith("/") || value.startsWith("file:") || value.startsWith("content:"))
            navigator.launchIntent(ActionActivity.fileManagerOpenIntent(activity, value), ScreenType.PickFolderScreen.ordinal)
        else activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)))
    }

    override fun navigateToUrl(url: String, title: String?) = openUrl(url)

    /**
     * Google Drive's sign-in; its answer (granted or not) goes to every presenter of the screen as
     * setBusy.
     */
    override fun openRoot() {
        val screen = screen ?: return
        googleDrive.requestPage(screen, ScreenType.UnknownScreen.ordinal) { granted ->
            resultHandlers.toList().flatMap { (it as? CompositePresenter)?.getAllPresenters() ?: listOf(it) }
                .filterIsInstance<ScreenRouter>().forEach { it.setBusy(granted) }
        }
    }

    override fun openRateApp() {
        val activity = activity ?: return
        openUrl("market://details?id=" + activity.packageName)
    }

    // endregion

    // region [ Drawer: Songs, Favourites, My songs, Playlists, History, Folders, Chords, FAQ, Settings ]

    /**
     * A drawer screen replaces the content of MainActivity's container.
     */
    private fun openMainFragment(fragment: Fragment) {
        (activity as? MainActivity)?.openFragment(fragment)
    }

    private fun authors(type: TabType) =
        openMainFragment(AuthorListFragment().apply { arguments = AuthorListFragment.getTypeArguments(type) })

    /**
     * Songs, favourites and my songs show their authors or their songs, as the view settings say;
     * songs can also start at the grid of first letters.
     */
    override fun onCreate() = when {
        settings.isLettersScreenEnabled -> openMainFragment(LetterListScreens.newInstance(
            if (settings.isAuthorsModeEnabled) LettersModule.ListType.Authors else LettersModule.ListType.Songs))
        settings.isAuthorsModeEnabled -> authors(TabType.Main)
        else -> openMainFragment(SaListFragment.newInstance(SongsTab.Main))
    }

    override fun onPause() =
        if (settings.isFavAuthorsModeEnabled) authors(TabType.Fav) else openMainFragment(SaListFragment.newInstance(SongsTab.Fav))

    override fun onResume() =
        if (settings.isMyAuthorsModeEnabled) authors(TabType.My) else openMainFragment(SaListFragment.newInstance(SongsTab.My))

    override fun onSearch() = openMainFragment(FolderListFragment.newInstance(FolderListScreen.PresenterType.Playlist))

    /** History, with the latest updates, top songs and top users, as the pages of the tabs screen. */
    override fun onRefresh() = openMainFragment(TabsFragment())

    override fun onDestroy() = openMainFragment(FolderListFragment.newInstance(FolderListScreen.PresenterType.Virtual))

    override fun onSelect() = openMainFragment(AccordFamilyFragment())

    override fun onBack2() = openMainFragment(AboutScreen())

    override fun onAddRequested() {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.prefsIntent(activity, SettingsSection.General, null))
    }

    // endregion

    // region [ Server group: database init, settings, information, policies, backup files ]

    private fun openAction(finishCurrent: Boolean = false, make: (Activity) -> Intent) {
        val activity = activity ?: return
        activity.startActivity(make(activity))
        if (finishCurrent) activity.finish()
    }

    /**
     * The request code is the ScreenType's ordinal, which showResultOf maps back.
     */
    private fun openActionForResult(type: ScreenType, make: (Activity) -> Intent) {
        val activity = activity ?: return
        // Through the activity's result launcher, whose answer the activity hands to showResultOf.
        navigator.launchIntent(make(activity), type.ordinal)
    }

    /** The database is not ready: DbInitActivity shows its progress or error. */
    override fun openDbInit() = openAction(true) { Intent(it, DbInitActivity::class.java) }

    /** The database is empty: continue with my songs only or restore a backup (DbInitFragment). */
    override fun openFavorites() = openAction(true) { ActionActivity.dbInitIntent(it) }

    /** Quit confirmed, or the screen is done: the activity finishes. */
    override fun setProgressVisible(isLoading: Boolean) {
        activity?.finish()
    }

    override fun navigateToSettingScreen(section: SettingsSection, key: SettingKey?) =
        openAction { ActionActivity.prefsIntent(it, section, key) }

    /** Premium features. */
    override fun navigateToSupport() = openAction { ActionActivity.settingsIntent(it) }

    /** The information screen (db counts, last sync, policies). */
    override fun navigateBack() = openAction { ActionActivity.infoIntent(it) }

    /** D-pad keys. */
    override fun navigateToRestore() = openAction { ActionActivity.generalIntent(it) }

    override fun openSignIn() = openAction { ActionActivity.appSettingsIntent(it) }

    /** Invite a friend: subject and text through the system's share chooser. */
    override fun openChooser(name: String, email: String) = openAction {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, name).putExtra(Intent.EXTRA_TEXT, email)
        Intent.createChooser(send, name)
    }

    override fun openSongDetails(policyAcceptance: PolicyAcceptance) = openAction {
        ActionActivity.policyIntent(it, policyTitle(policyAcceptance.type), policyAcceptance)
    }

    private fun policyTitle(type: PolicyType): String = when (type) {
        PolicyType.AnalyticsPrivacyPolicy -> localizer.analyticsPrivacyPolicy()
        PolicyType.CrashlyticsPrivacyPolicy -> localizer.crashlyticsPrivacyPolicy()
        PolicyType.PrivacyPolicy -> localizer.privacyPolicy()
        PolicyType.TermsOfService -> localizer.termsOfService()
        PolicyType.MyServerOffer -> localizer.additionalPolicies()
    }

    /** Pick a file (a backup to restore) in the folder, of the given type. */
    override fun openPlayer(title: String, singerId: String) =
        openActionForResult(ScreenType.PickFilesScreen) { ActionActivity.fileManagerTypeIntent(it, singerId, title) }

    /** Choose where to save a file (a backup, an exported database) under the default name. */
    override fun shareText(name: String, content: String) =
        openActionForResult(ScreenType.PickFolderScreen) { ActionActivity.fileManagerSaveIntent(it, name, content) }

    // endregion

    // region [ Browsing: an author's songs, letters, search, languages, a user's songs ]

    private fun start(intent: (Activity) -> Intent) {
        val activity = activity ?: return
        activity.startActivity(intent(activity))
    }

    @Suppress("UNCHECKED_CAST")
    override fun openSongsList(tab: SongsTab, list: List<*>, index: Int) =
        start { ActionActivity.authorSongsIntent(it, tab, list as List<GsAuthor>, index) }

    override fun jumpToLetter(previousChar: Char) = start { ActionActivity.lettersSongsIntent(it, previousChar) }

    override fun scrollToLetter(letter: Char) = start { ActionActivity.authorListLetterIntent(it, letter) }

    /** The search delegate opens the search screen with the query typed. */
    override fun openScreen(screenId: String) = start { ActionActivity.searchIntent(it, screenId) }

    override fun openSearchWithQuery(query: String) = start { ActionActivity.searchIntent(it, query) }

    /** The language chooser's way to the list where languages are downloaded or removed. */
    override fun onStop() = start { ActionActivity.languageListIntent(it) }

    override fun onUserSelected(sender: Sender) = start { ActionActivity.userSongsIntent(it, sender.getName()) }

    // endregion

    // region [ Editing: song editor, song properties, playlists, folders, file picker, chords ]

    private fun startActivity(intent: (Activity) -> Intent) {
        val activity = activity ?: return
        activity.startActivity(intent(activity))
    }

    /**
     * A screen whose answer comes back through showResultOf, under the given type.
     */
    private fun startForResult(type: ScreenType, intent: (Activity) -> Intent) {
        val activity = activity ?: return
        navigator.launchIntent(intent(activity), type.ordinal)
    }

    /**
     * The screen's answer goes back to the screen that started it, and the screen closes.
     */
    override fun openBundleScreen(bundle: IntentBundle) {
        val activity = activity ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtras(bundle.getBundle()))
        activity.finish()
    }

    /**
     * Files picked in the file manager, listed by the given MIME type from the given folder.
     */
    override fun openDialog(input: String, entriesList: String) =
        startForResult(ScreenType.PickFilesScreen) { ActionActivity.fileManagerFilterIntent(it, input, entriesList) }

    override fun pickFile(folder: String, mimeType: String) =
        startForResult(ScreenType.PickFilesScreen) { ActionActivity.fileManagerTypeIntent(it, mimeType, folder) }

    override fun openMediaLibrary() = startForResult(ScreenType.PickFilesScreen) { ActionActivity.fileManagerIntent(it) }

    /**
     * The file manager moves to another folder in place.
     */
    override fun openSongList(pickerType: PickerType, rootPath: String?, fileMask: String, areaId: String) {
        val args = IntentBundle()
        args.setSerializable(BundleKey.PickType, pickerType)
        args.setString(BundleKey.Path, fileMask)
        args.setString(BundleKey.Name, areaId)
        if (rootPath != null) args.setString(BundleKey.MimeType, rootPath)
        (activity as? ModelActivity)?.openFragment(FileManagerFragment().apply { arguments = args.getBundle() })
    }

    override fun openSongAdd(model: SongAuthor) =
        startForResult(ScreenType.EditScreen) { ActionActivity.songEditIntent(it, model) }

    /**
     * The song form goes on to the song text; leaving the text goes back to the form.
     */
    override fun onSaved() {
        (activity as? ModelActivity)?.openFragment(SongEditTextFragment(), true)
    }

    override fun onCancel() {
        (activity as? ModelActivity)?.supportFragmentManager?.popBackStack()
    }

    override fun openSong(song: GsFolder) = startActivity { ActionActivity.playlistFolderIntent(it, song) }

    /**
     * A folder of the device, listed in place with its .txt and .pdf songs.
     */
    override fun showRename(folderName: String) {
        (activity as? ModelActivity)?.openFragment(FileListFragment.newInstance(folderName), true)
    }

    /**
     * A song file of the device opens as a song text.
     */
    override fun showMessage(text: String) = startActivity { ActionActivity.songTextIntent(it, text) }

    override fun openAuthor(category: String) = startActivity { ActionActivity.hiddenAuthorsIntent(it) }

    override fun openAccordFamily(name: String) = startActivity { ActionActivity.accordIntent(it, name) }

    override fun openFileManager(homeFolder: String, multipleFilesPicker: Chord, filePickerType: Boolean) =
        startActivity { ActionActivity.chordInfoIntent(it, homeFolder, multipleFilesPicker, filePickerType) }

    // endregion

    // region [ Reading: song text ]

    /**
     * The song pager over the song list, opened at position.
     */
    @Suppress("UNCHECKED_CAST")
    override fun openSongsAt(list: List<*>, position: Int) {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.songsByGuidsIntent(activity, list as List<SongAuthor>, position))
    }

    /**
     * All chords of a song.
     */
    @Suppress("UNCHECKED_CAST")
    override fun openSelection(list: List<*>) {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.chordsIntent(activity, list as List<Chord>))
    }

    /**
     * The complaint form about a song.
     */
    override fun openComments(song: SongAuthor) {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.songAttributesIntent(activity, song))
    }

    /**
     * The song's information, comments and links.
     */
    override fun openSongShare(songAuthor: SongAuthor) {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.songCommentIntent(activity, songAuthor))
    }

    /**
     * The song's properties: its audio link and metadata.
     */
    override fun openSongReport(songAuthor: SongAuthor) {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.songPropertiesIntent(activity, songAuthor))
    }

    /**
     * Sends a shared file (a song or a list as PDF or text).
     */
    override fun openFile(uri: DecodedUri) {
        val activity = activity ?: return
        val send = Intent(Intent.ACTION_SEND).setType(activity.contentResolver.getType(uri.uri!!) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri.uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(send, null))
    }

    // endregion

    // region [ Screens opened from the screens of the other packages ]

    /** A billing dialog closed: the screen's presenters take up what waited on it. */
    override fun goToMain() = resultHandlers.toList().forEach { it.onCloseDialog() }
    override fun onAction() {}
    override fun dismiss() {}
    /** The search box's service codes open the developer menu, with its developer section or without. */
    override fun setBusy(isBusy: Boolean) = start { ActionActivity.pageIntent(it, isBusy) }
    /** The info screen's additional policies. */
    override fun openNext() = openSongDetails(PolicyAcceptance(PolicyType.MyServerOffer))
    /** The product's purchase through the billing service (the payment page of its invoice). */
    override fun openPurchase(product: BillingProduct) {
        billing.purchase(screen ?: return, product)
    }
    /** The product can't be bought here: the screen is left. */
    override fun goBack2() = goBack()
    override fun onSongOpened(authorSongs: GsAuthor) {}
    /** The song's search on YouTube. */
    override fun showComment(message: String) =
        openUrl("https://www.youtube.com/results?search_query=" + Uri.encode(message))
    /** The song editor goes on to the song text. */
    override fun openSongEdit() = onSaved()
    override fun navigateToPurchase() {}
    /**
     * Google sign-in; its answer comes back as GoogleAuthScreen. It is asked once the screen has
     * shown its progress (the caller sets it after this call), so an answer at once doesn't leave it up.
     */
    override fun openSongMenu() {
        val activity = activity ?: return
        val helper = GoogleSignInHelper(activity, object : GoogleSignInHelper.ResultCallback {
            override fun onResult(result: IntentBundle) = showResultOf(ScreenType.GoogleAuthScreen.ordinal, result)
        })
        activity.window.decorView.post { helper.requestCredential() }
    }
    /** The support group prompt's Facebook button: the English group in region 19, the other one elsewhere. */
    override fun openHome() = openUrl("https://facebook.example/groups/support")
    override fun openSearch() = openUrl("https://facebook.example/groups/support-en")
    /** The support group prompt's VK button. */
    override fun openHistory() = openUrl("https://vk.example/support")

    // endregion
}
