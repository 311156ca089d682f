package ru.garrimex.guitarsongs.activities.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.accordfamilylist.AccordFamilyFragment
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.folderlist.FolderListFragment
import ru.garrimex.guitarsongs.activities.general.AboutScreen
import ru.garrimex.guitarsongs.activities.salist.SaListFragment
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.screens.folderlist.FolderListScreen
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.Sender
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SettingKey
import ru.garrimex.guitarsongs.core.model.PolicyAcceptance
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.base.presenters.ScreenRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.base.routers.PickerType
import ru.garrimex.guitarsongs.core.screens.base.routers.SongsTab
import ru.garrimex.guitarsongs.core.screens.prefs.SettingsSection
import ru.garrimex.guitarsongs.core.utils.Chord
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
class AppRouter(private val navigator: AdGatedNavigator) : MainRouter {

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
        val type = ScreenType.entries.getOrElse(resId) { ScreenType.UnknownScreen }
        resultHandlers.toList().forEach { it.handleResult(type, bundle) }
    }

    // endregion

    // region [ Leaving ]

    override fun closeScreen() = navigator.proceed()

    override fun goBack() = navigator.proceed()

    override fun onBack() = navigator.proceed()

    override fun navigateBack() = navigator.proceed()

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

    override fun openUrl(value: String) {
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(value)))
    }

    override fun navigateToUrl(url: String, title: String?) = openUrl(url)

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
        (activity as? ModelActivity)?.openFragment(fragment)
    }

    private fun authors(type: TabType) =
        openMainFragment(AuthorListFragment().apply { arguments = AuthorListFragment.getTypeArguments(type) })

    override fun onCreate() = authors(TabType.Main)

    override fun onPause() = authors(TabType.Fav)

    override fun onResume() = authors(TabType.My)

    override fun onSearch() = openMainFragment(FolderListFragment.newInstance(FolderListScreen.PresenterType.Playlist))

    override fun onRefresh() = openMainFragment(SaListFragment.newInstance(SongsTab.History))

    override fun onDestroy() = openMainFragment(FolderListFragment.newInstance(FolderListScreen.PresenterType.Virtual))

    override fun onSelect() = openMainFragment(AccordFamilyFragment())

    override fun onBack2() = openMainFragment(AboutScreen())

    override fun onAddRequested() {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.prefsIntent(activity, SettingsSection.General, null))
    }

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
     * One chord's fingering, titled homeFolder.
     */
    override fun openFileManager(homeFolder: String, multipleFilesPicker: Chord, filePickerType: Boolean) {
        val activity = activity ?: return
        activity.startActivity(ActionActivity.chordInfoIntent(activity, homeFolder, multipleFilesPicker, filePickerType))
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

    override fun shareText(name: String, content: String) {
        val activity = activity ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, name).putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(Intent.createChooser(send, name))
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

    override fun openDialog(input: String, entriesList: String) {}
    override fun openPlayer(title: String, singerId: String) {}
    override fun openBundleScreen(bundle: IntentBundle) {}
    override fun setProgressVisible(isLoading: Boolean) {}
    override fun goToMain() {}
    override fun onStop() {}
    override fun onAction() {}
    override fun dismiss() {}
    override fun openScreen(screenId: String) {}
    override fun setBusy(isBusy: Boolean) {}
    override fun openNext() {}
    override fun openPurchase(product: BillingProduct) {}
    override fun goBack2() {}
    override fun openChooser(name: String, email: String) {}
    override fun onSongOpened(authorSongs: GsAuthor) {}
    override fun onUserSelected(sender: Sender) {}
    override fun showMessage(text: String) {}
    override fun showRename(folderName: String) {}
    override fun onSaved() {}
    override fun onCancel() {}
    override fun openSongList(pickerType: PickerType, rootPath: String, fileMask: String, areaId: String) {}
    override fun openRoot() {}
    override fun showComment(message: String) {}
    override fun openSongEdit() {}
    override fun openSongReport(songAuthor: SongAuthor) {}
    override fun openSongAdd(model: SongAuthor) {}
    override fun openSongDetails(policyAcceptance: PolicyAcceptance) {}
    override fun navigateToSupport() {}
    override fun navigateToPurchase() {}
    override fun navigateToRestore() {}
    override fun openSongMenu() {}
    override fun openHome() {}
    override fun openFavorites() {}
    override fun jumpToLetter(previousChar: Char) {}
    override fun openSong(song: GsFolder) {}
    override fun navigateToSettingScreen(section: SettingsSection, key: SettingKey?) {}
    override fun openSongsList(tab: SongsTab, list: List<*>, index: Int) {}
    override fun openSearch() {}
    override fun openSearchWithQuery(query: String) {}
    override fun openHistory() {}
    override fun openAuthor(category: String) {}
    override fun scrollToLetter(letter: Char) {}
    override fun openSignIn() {}
    override fun openMediaLibrary() {}
    override fun pickFile(folder: String, mimeType: String) {}

    // endregion
}
