package ru.garrimex.guitarsongs.jobs

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.server.SsrpParser
import ru.garrimex.guitarsongs.core.utils.Localizer
import ru.garrimex.guitarsongs.core.utils.errorMessage
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.base.BaseItemAdapter
import ru.garrimex.guitarsongs.activities.fragments.base.BaseFragment
import ru.garrimex.guitarsongs.core.entities.GsLanguage
import ru.garrimex.guitarsongs.core.entities.enums.ItemAction
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.fragments.drawer.SidePanelAdapter
import ru.garrimex.guitarsongs.activities.fragments.prefs.PrefsFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.broadcast.EventBroadcaster
import ru.garrimex.guitarsongs.core.bundle.getString
import ru.garrimex.guitarsongs.core.bundle.setInt
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.entities.enums.BackgroundTask
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.DbActionModel
import ru.garrimex.guitarsongs.core.model.PolicyAcceptance
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.base.routers.TabType
import ru.garrimex.guitarsongs.core.screens.base.routers.MainRouter
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.guitarsongs.db.first
import ru.garrimex.platform.Sha256Encoder
import ru.garrimex.platform.TimeStamp
import stubserver.SongServer

/**
 * The server jobs against the song server stand-in, started in-process on a free port; the app's
 * songServerUrl setting points at it. The app's database stays for the whole JVM, so the first sync
 * runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SongServerTest {

    private val catalogue = Paths.get("stubs/stubserver/catalogue.txt")
    private val server = SongServer(catalogue)
    private val port = server.start(0)
    private val app get() = RuntimeEnvironment.getApplication()
    private val model get() = GlobalContext.get().get<SongsModel>()
    private val settings get() = GlobalContext.get().get<AppSettings>()

    private val started = mutableListOf<ActivityController<*>>()
    private val others = mutableListOf<SongServer>()

    @After
    fun stop() {
        // Activities leave before Koin stops, so their scopes close with their definitions.
        started.reversed().forEach { it.pause().stop().destroy() }
        // Frames that Compose still asks for run now, so the next test's screens get theirs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        server.stop()
        others.forEach { it.stop() }
        FirebaseAuth.getInstance().signOut()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            idle()
            Thread.sleep(10)
        }
    }

    private fun main(section: PrimaryId = PrimaryId.MENU_SONGS_ID): MainActivity = start(section).get()

    /** The main screen of an app whose policies were accepted on an earlier run. */
    private fun start(section: PrimaryId): ActivityController<MainActivity> {
        settings.songServerUrl = "http://127.0.0.1:$port"
        settings.lastRootScreenId = section.ordinal
        // A reader of English songs (the build's region alone gives Russian ones).
        settings.setSelectedLanguages(listOf("2"))
        settings.setAcceptedPrivacyPolicies(PolicyType.values().take(4).map { PolicyAcceptance(it) }.toSet())
        return Robolectric.buildActivity(MainActivity::class.java).also { started.add(it) }.setup().also {
            waitFor("the database") { model.getDbState().value == SongsModel.InitState.InitComplete }
        }
    }

    /** Comes back to the main screen until it shows the prompt [tag], closing the prompts before it. */
    private fun prompt(main: ActivityController<MainActivity>, tag: String): AlertDialog? {
        repeat(5) {
            main.pause().resume()
            idle()
            val shown = main.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            shown.firstOrNull { it.tag == tag }?.let { return it.dialog as AlertDialog }
            shown.forEach { it.dismiss() }
            idle()
        }
        return null
    }

    private fun next(): ActionActivity {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        return action(intent)
    }

    private fun action(intent: Intent): ActionActivity =
        Robolectric.buildActivity(ActionActivity::class.java, intent).also { started.add(it) }.setup().get().also { idle() }

    @Suppress("UNCHECKED_CAST")
    private fun authors(type: SongsModel.AuthorListType = SongsModel.AuthorListType.Main) =
        first<Pair<List<GsAuthor>, String>>(model.loadAuthors(type)).first.map { it.name }

    @Suppress("UNCHECKED_CAST")
    private fun songs(author: String) =
        first<Pair<List<SongAuthor>, String>>(model.loadAuthorSongs(author, SongOwnership.System)).first

    private fun <T : Fragment> find(fm: FragmentManager, tag: String): T? {
        @Suppress("UNCHECKED_CAST")
        fm.findFragmentByTag(tag)?.let { return it as T }
        return fm.fragments.firstNotNullOfOrNull { find<T>(it.childFragmentManager, tag) }
    }

    private fun dialog(activity: ActionActivity, tag: String): AlertDialog? =
        find<DialogFragment>(activity.supportFragmentManager, tag)?.dialog as AlertDialog?

    private fun press(dialog: AlertDialog?, button: Int) {
        dialog!!.getButton(button).performClick()
        idle()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** A Compose screen's semantics nodes, as accessibility services see them. */
    private fun nodes(root: View): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return views(root).filterIsInstance<ViewRootForTest>().flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().map { it.text.toString() } +
        nodes(root).flatMap { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }

    private fun node(root: View, text: String) = nodes(root).first { n ->
        text in n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text }
    }

    private fun click(root: View, text: String) {
        node(root, text).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun type(root: View, label: String, value: String) {
        node(root, label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** The drawer's settings, then their section [key] (the sync section unless named). */
    private fun syncSettings(key: String = "SyncScreen"): PrefsFragment {
        val main = main()
        (main.findViewById<RecyclerView>(ViewIds.drawerList).adapter as SidePanelAdapter).selectItem(PrimaryId.MENU_SETTINGS_ID)
        idle()
        (next().currentFragment as PrefsFragment).findPreference<Preference>(key)!!.performClick()
        idle()
        return next().currentFragment as PrefsFragment
    }

    /** The sync settings' "what to sync": taps the items at [positions] (0 songs, 1 chords, 2 ratings/comments/links, 3 my songs), then OK. */
    private fun chooseSyncData(vararg positions: Int): PrefsFragment {
        val prefs = syncSettings()
        prefs.findPreference<Preference>("ESyncData")!!.performClick()
        idle()
        val choice = find<DialogFragment>(prefs.childFragmentManager, "SySP.CSD")!!.dialog as AlertDialog
        positions.forEach { choice.listView.performItemClick(null, it, it.toLong()) }
        press(choice, DialogInterface.BUTTON_POSITIVE)
        return prefs
    }

    /** A song server whose catalogue has the lines given besides the usual ones, and its address. */
    private fun serverWith(vararg lines: String): Pair<SongServer, String> {
        val file = File.createTempFile("catalogue", ".txt").apply { writeText(catalogue.toFile().readText() + lines.joinToString("\n", "\n")) }
        val other = SongServer(file.toPath()).also { others.add(it) }
        return other to "http://127.0.0.1:${other.start(0)}"
    }

    /** The sync button with the app pointed at [url], until the sync's result is out. */
    private fun sync(main: Activity, url: String) {
        settings.songServerUrl = url
        val done = AtomicBoolean()
        GlobalContext.get().get<EventBroadcaster>().addTaskListener { type, _ -> if (type == BackgroundTask.SyncWithServer) done.set(true) }
        syncButton(main).performClick()
        waitFor("the sync") { done.get() }
    }

    /** The sync settings' sign-in entry: an account for the e-mail, then signing in with it. */
    private fun signIn(email: String): ActionActivity {
        syncSettings().findPreference<Preference>("EEmailForSync")!!.performClick()
        idle()
        val signIn = next()
        val root = signIn.window.decorView
        // The screen moves the focus to the e-mail field 100 ms (real time) after it resumes, and its
        // composition stops if that field has gone by then: the user reads the screen before typing.
        val shown = System.currentTimeMillis()
        waitFor("the screen read") { System.currentTimeMillis() - shown > 300 }
        type(root, "E-mail", email)
        click(root, "Create account")
        waitFor("the password field") { "Password" in texts(root) }
        type(root, "Password", "any")
        click(root, "Sign in")
        waitFor("signed in") { email in texts(root) }
        return signIn
    }

    /** A song opened from its author's list, through the router as the list does. */
    private fun openSong(author: String, title: String): ActionActivity {
        val main = main()
        val list = songs(author)
        main.screenController.scope.get<MainRouter>().openSongsAt(list, list.indexOfFirst { it.name == title })
        val song = next()
        waitFor("the song") { song.supportActionBar?.title == title }
        return song
    }

    /** The presenter of the screen's fragment, which its selection bar calls. */
    private fun select(activity: ModelActivity, action: ItemAction, position: Int) {
        val presenter = BaseFragment::class.java.getDeclaredMethod("getPresenter").apply { isAccessible = true }
            .invoke(activity.currentFragment) as BasePresenter
        presenter.updateSongs(listOf(position))
        presenter.setSongs(action, listOf(position))
        idle()
    }

    private fun syncButton(main: Activity) = main.findViewById<View>(ViewIds.syncProgress)

    @Test
    fun first_job33_syncWithProgressCancelAndReminder() {
        // Never synced: back on the main screen, the app reminds that the database is out of date.
        val controller = start(PrimaryId.MENU_PLAYLISTS_ID)
        val main = controller.get()
        val reminder = prompt(controller, "DIOODAA.DT")!!
        val before = authors()
        // The sync button shows the progress with a cancel; cancelling stops the sync.
        synchronized(server) {
            syncButton(main).performClick()
            waitFor("the progress") { main.supportFragmentManager.findFragmentByTag("PrPrD.PDT") != null }
            press((main.supportFragmentManager.findFragmentByTag("PrPrD.PDT") as DialogFragment).dialog as AlertDialog, DialogInterface.BUTTON_NEGATIVE)
        }
        waitFor("the progress closed") { main.supportFragmentManager.findFragmentByTag("PrPrD.PDT") == null }
        assertEquals(before, authors())
        // "Sync now" brings the server's new authors, songs and comments.
        press(reminder, DialogInterface.BUTTON_POSITIVE)
        waitFor("the new authors") { "The Lighthouse Keepers" in authors() }
        waitFor("the new songs") { songs("The Lighthouse Keepers").any { it.name == "Keeper of the Light" } }
        // The information screen shows the sync's date.
        val info = action(ActionActivity.infoIntent(app)).window.decorView
        waitFor("the last sync's date") { TimeStamp().dateString in texts(info) }
        val comments = action(ActionActivity.songCommentIntent(app, songs("The Lighthouse Keepers").first()))
        waitFor("the comment") {
            comments.findViewById<RecyclerView>(ViewIds.comments_list).run { measure(0, 0); layout(0, 0, 1000, 4000) }
            "Capo on the second fret sounds right." in texts(comments.window.decorView)
        }
        // A second sync brings nothing new (the sizes, then one empty bunch), and the reminder stays away.
        val synced = authors()
        val requests = server.requests
        syncButton(main).performClick()
        waitFor("the second sync") { server.requests == requests + 2 }
        assertEquals(synced, authors())
        assertNull(prompt(controller, "DIOODAA.DT"))
    }

    @Test
    fun job08_job40_aSyncedSongIsFoundByItsText() {
        // Full-text search on (Settings, Miscellaneous); a sync then brings a song whose words are
        // found near each other.
        syncSettings("MiscSettings").findPreference<Preference>("ECanUseFts")!!.performClick()
        waitFor("the full-text index") { settings.canUseFts && !settings.isFtsTableStale }
        val main = main()
        sync(main, serverWith(
            "author | dc5a7bca-ecca-4cbe-9a01-000000000008 | 2 | 1700000400 | River Lamps",
            "song | 9af7c123-f1d8-4aa5-8c02-000000000108 | 108 | dc5a7bca-ecca-4cbe-9a01-000000000008 | 1 | 2 | 1700000400 | tom | Lantern Song | >Am         G\\nThe lanterns glow along the river.").second)
        assertEquals(listOf("Lantern Song"), search(main, "glow river"))
    }

    @Test
    fun job09_downloadALanguage() {
        main()
        val screen = action(ActionActivity.languageListIntent(app))
        val list = { screen.findViewById<RecyclerView>(ViewIds.list).apply { measure(0, 0); layout(0, 0, 1000, 4000) } }
        waitFor("the languages") { (list().adapter?.itemCount ?: 0) > 1 }
        val russian = { (list().adapter as BaseItemAdapter<*>).getItem(1) as GsLanguage }
        val action = { list().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(ViewIds.langActionButton).performClick(); idle() }
        // Remove Russian, confirming, then download it again from the server.
        action()
        press(dialog(screen, "LLP.RLDT"), DialogInterface.BUTTON_POSITIVE)
        waitFor("the language removed") { russian().isRemoved }
        action()
        waitFor("the language downloaded") { !russian().isRemoved }
        assertEquals(setOf("Письмо с дороги", "Вокзал"), songs("Полевая почта").map { it.name }.toSet())
    }

    @Test
    fun job17_rateASongSignedIn() {
        signIn("rater@example.com")
        chooseSyncData(2)
        val song = openSong("The Harbour Lights", "Harbour Song")
        song.screenController.presenter.isFeatureAvailable(MenuAction.RateSong)
        idle()
        val rating = find<DialogFragment>(song.supportFragmentManager, "ESA.SRDT")!!.dialog as AlertDialog
        rating.findViewById<RatingBar>(ViewIds.ratingBar)!!.rating = 4f
        press(rating, DialogInterface.BUTTON_POSITIVE)
        // The next sync hands the database with the rating to the server.
        syncButton(main()).performClick()
        val key = Sha256Encoder().sha256("rater@example.com")
        waitFor("the database on the server") { server.database(key) != null }
        val file = File.createTempFile("handed", ".db").apply { writeBytes(server.database(key)!!) }
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT se_my_rating FROM GS_SONG_EXT WHERE se_my_rating IS NOT NULL", null).use {
                assertTrue(it.moveToFirst())
                assertEquals(40, it.getInt(0))
            }
        }
    }

    @Test
    fun job19_complaintAndItsRefusal() {
        val song = openSong("The Harbour Lights", "Harbour Song")
        song.screenController.presenter.isFeatureAvailable(MenuAction.PostComplain)
        val form = next()
        val send = { form.screenController.presenter.isFeatureAvailable(MenuAction.Send); idle() }
        // A complaint without its text is refused.
        form.findViewById<EditText>(ViewIds.userNameEdit).setText("Kate")
        send()
        assertEquals(GlobalContext.get().get<Localizer>().requiredFieldMessage, ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(ViewIds.complainTextEdit).setText("The second chord is wrong")
        send()
        waitFor("the complaint on the server") { server.complaints.isNotEmpty() }
        val complaint = server.complaints.single()
        assertEquals(listOf(songs("The Harbour Lights").first { it.name == "Harbour Song" }.requireSongGuid().toString(), "Kate", "The second chord is wrong"),
            listOf(complaint.songGuid, complaint.userName, complaint.text))
        waitFor("the form closed") { form.isFinishing }
    }

    @Test
    fun job22_restoreAHiddenAuthor() {
        val main = main()
        syncButton(main).performClick()
        waitFor("the server's authors") { "Morning Ferry" in authors() }
        // Hide a catalogue author, then restore it from the hidden list: the server sends its songs again.
        select(main, ItemAction.DeleteItems, authors().indexOf("Morning Ferry"))
        press(find<DialogFragment>(main.supportFragmentManager, "RIA.RADT")!!.dialog as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        waitFor("hidden") { "Morning Ferry" !in authors() }
        main.screenController.router.openAuthor(TabType.Hidden.name)
        val hidden = next()
        select(hidden, ItemAction.RestoreItems, authors(SongsModel.AuthorListType.Hidden).indexOf("Morning Ferry"))
        waitFor("restored") { "Morning Ferry" in authors() }
        assertEquals(listOf("Morning Ferry"), songs("Morning Ferry").map { it.name })
    }

    @Test
    fun job34_signInChooseSyncDataSignOut() {
        val signIn = signIn("kate@example.com")
        assertTrue(texts(signIn.window.decorView).containsAll(listOf("Sign out", "Delete account")))
        assertEquals("kate@example.com", settings.emailForSync)
        // The sync settings offer the data to sync. Songs and chords left out (the starred items are
        // off until chosen): a sync brings none of the server's new songs, and the database that
        // holds the ratings, comments, links and the user's songs stays on the device.
        val (newer, url) = serverWith(
            "author | f24c1656-a547-4cd2-9a01-000000000009 | 2 | 1700000500 | Night Train",
            "song | 3620e249-11f4-4294-8c02-000000000109 | 109 | f24c1656-a547-4cd2-9a01-000000000009 | 1 | 2 | 1700000500 | tom | Last Platform | >Am\\nThe last train calls.")
        chooseSyncData(0, 1)
        assertEquals(listOf(false, false, false, false),
            listOf(settings.shouldSyncSongs, settings.shouldSyncAccords, settings.shouldSyncSeds, settings.shouldSyncMsds))
        sync(main(), url)
        assertTrue("Night Train" !in authors())
        val key = Sha256Encoder().sha256("kate@example.com")
        assertNull(newer.database(key))
        // Songs and my songs chosen: the sync brings the new song and hands the database over.
        val prefs = chooseSyncData(0, 3)
        sync(main(), url)
        assertEquals(listOf("Last Platform"), songs("Night Train").map { it.name })
        assertTrue(newer.database(key) != null)
        // The sign-in entry again: signing out brings the sign-in form back.
        prefs.findPreference<Preference>("EEmailForSync")!!.performClick()
        idle()
        val account = next().window.decorView
        click(account, "Sign out")
        waitFor("the sign-in form") { "Create account" in texts(account) }
        assertEquals("", settings.emailForSync)
    }

    /** Google Play services as Google's availability check sees them: present, until [status] says otherwise. */
    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = status

        companion object {
            var status = ConnectionResult.SUCCESS
        }
    }

    // Job 34: "Sign in with Google" (offered where Play services are) goes to Google's sign-in, which
    // finds them gone since the screen opened: the screen shows Play services' answer, and its progress goes.
    @Test
    @Config(shadows = [PlayServices::class], instrumentedPackages = ["com.google.android.gms.common"])
    fun job34_signInWithGoogle() {
        // Frames come as the clock moves on: the progress indicator asks for them endlessly.
        ShadowChoreographer.setPaused(true)
        PlayServices.status = ConnectionResult.SUCCESS
        syncSettings().findPreference<Preference>("EEmailForSync")!!.performClick()
        idle()
        val root = next().window.decorView
        PlayServices.status = ConnectionResult.SERVICE_MISSING
        click(root, "Sign in with Google")
        waitFor("Play services' answer") { texts(root).any { it.endsWith("Google Services unavailable") } }
        waitFor("the progress gone") { SemanticsProperties.Disabled !in node(root, "Sign in with Google").config }
    }

    @Test
    fun job35_deleteAccountAfterItsConfirmation() {
        val signIn = signIn("gone@example.com")
        // The main screen's prompts may show after it: the confirmation is the dialog that offers Delete.
        fun confirmation() = ShadowDialog.getShownDialogs().lastOrNull { "Delete" in texts(it.window!!.decorView) }
        click(signIn.window.decorView, "Delete account")
        waitFor("the confirmation") { confirmation() != null }
        click(confirmation()!!.window!!.decorView, "Delete")
        waitFor("the account deleted on the server") { server.deletedAccounts.isNotEmpty() }
        assertEquals(listOf(Sha256Encoder().sha256("gone@example.com")), server.deletedAccounts)
        waitFor("signed out") { "Signed in as" !in texts(signIn.window.decorView) }
        assertEquals("", settings.emailForSync)
    }

    @Test
    fun job36_newsOnceADay() {
        val controller = start(PrimaryId.MENU_PLAYLISTS_ID)
        // The news are fetched once the app has run ten seconds, when the main screen comes back;
        // the settings the reply carries are applied.
        Thread.sleep(10_500)
        controller.pause().resume()
        waitFor("the news stored") {
            var stored = false
            model.loadNewsItem().subscribe({ stored = true }, { })
            repeat(5) { idle() }
            stored
        }
        assertEquals(listOf("guitar,chords", "SPRING"), listOf(settings.adKeywords, settings.specialOfferCode))
        // The main screen checks for news once a day: a day later it shows them, then not again.
        settings.newsDialogDate = currentUnixTime() - 2 * 24 * 3600
        controller.pause().stop().start()
        val news = prompt(controller, "CNA.NDT")!!
        assertTrue("A new songbook is out: sea shanties and campfire songs." in texts(news.window!!.decorView))
        press(news, DialogInterface.BUTTON_NEUTRAL)
        controller.pause().stop().start()
        assertNull(prompt(controller, "CNA.NDT"))
    }

    @Test
    fun job37_job38_uploadChordsAndFetchASong() {
        main()
        // Nothing in the app queues these two tasks; they are queued as the app queues its tasks.
        val tasks = GlobalContext.get().get<DbActionModel>()
        tasks.execute(BackgroundTask.UploadAccords)
        waitFor("the chords on the server") { server.chords.size == 5 }
        assertEquals(listOf("0000000", "x000000"), server.chords[0].layouts)
        // The fetched song's guid is announced as the task's sub-result.
        val fetched = mutableListOf<String>()
        GlobalContext.get().get<EventBroadcaster>().addTaskListener { type, data ->
            if (type == BackgroundTask.SubTaskWithData) fetched.add(data.getString(BundleKey.SongGuid))
        }
        tasks.execute(BackgroundTask.ReceiveSongGuidFromServer) { setInt(BundleKey.SongId, 104) }
        waitFor("the song fetched") { fetched == listOf("f702d276-349c-4bdf-8c02-000000000104") }
    }

    @Test
    fun stoppedServerGivesTheConnectionError() {
        val main = main()
        settings.songServerUrl = "http://127.0.0.1:" + SongServer(catalogue).run { start(0).also { stop() } }
        ShadowToast.reset()
        syncButton(main).performClick()
        waitFor("the error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(GlobalContext.get().get<Localizer>().errorMessage(ErrorCodeException(112), true), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun replyEnvelopeAndErrorCodes() {
        // Only "ok" with protocol 16 passes; an error's code from 3 to 20 passes through, other
        // codes become 154; any other reply is 126, and one that isn't JSON 167.
        val parser = SsrpParser(GlobalContext.get().get())
        assertEquals(listOf(65535, 3, 7, 20, 154, 154, 126, 167), listOf(
            """{"res":"ok","v":16}""", """{"res":"ok","v":15}""", """{"res":"error","code":7}""",
            """{"res":"error","code":20}""", """{"res":"error","code":2}""", """{"res":"error","code":21}""",
            """{"res":"busy"}""", "busy").map(parser::parseSsrp))
    }
}
