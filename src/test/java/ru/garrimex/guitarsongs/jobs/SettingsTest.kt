package ru.garrimex.guitarsongs.jobs

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.dropbox.core.android.AuthActivity
import com.huawei.hms.activity.BridgeActivity
import com.huawei.hms.api.HmsDevice
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.LaunchActivity
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.authorlist.AuthorListFragment
import ru.garrimex.guitarsongs.activities.dbinit.DbInitActivity
import ru.garrimex.guitarsongs.activities.dialogs.MultiChoiceDialogFragment
import ru.garrimex.guitarsongs.activities.filemanager.FileManagerFragment
import ru.garrimex.guitarsongs.activities.fragments.prefs.PrefsFragment
import ru.garrimex.guitarsongs.activities.general.EngMenuFragment
import ru.garrimex.guitarsongs.activities.general.WebViewFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.activities.settings.SystemSettingsFragment
import ru.garrimex.guitarsongs.billing.BillingManager
import ru.garrimex.guitarsongs.core.bundle.BundleKey
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.bundle.setStringList
import ru.garrimex.guitarsongs.core.entities.GsFolder
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.model.SongsModel.InitState
import ru.garrimex.guitarsongs.core.screens.base.ScreenType
import ru.garrimex.guitarsongs.core.screens.base.presenters.BasePresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.FacebookDialogPresenter
import ru.garrimex.guitarsongs.core.screens.main.presenters.RateAppPresenter
import ru.garrimex.guitarsongs.core.screens.settings.LanguageCatalog
import ru.garrimex.guitarsongs.db.await
import ru.garrimex.guitarsongs.db.first
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import stubserver.BillingServer

/** Settings, backup, maintenance, developer menu, main-screen prompts and the version (jobs 3, 39-44). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun stop() {
        // Compose's main dispatcher outlives the test: the screens close and what it has queued
        // runs before the looper is reset, or the next test's Compose screens never recompose.
        started.reversed().forEach { it.pause().stop().destroy() }
        HmsDevice.setHmsCore(false)
        stopKoin()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val model get() = GlobalContext.get().get<SongsModel>()
    private val settings get() = GlobalContext.get().get<AppSettings>()

    /** Runs what is due on the main looper; a spinner keeps asking for frames, so the steps are bounded. */
    private fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(500) { if (looper.isIdle) return else looper.runOneTask() }
    }

    /** Idles the main looper while the database thread works, until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            idle()
            Thread.sleep(20)
        }
    }

    /** Starts the activity the app started last, as the system would. */
    private fun <T : Activity> follow(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity!!
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get().also { idle() }
    }

    /** The launcher's start: the main screen on the initialized database. */
    private fun start(): MainActivity {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val main = follow(MainActivity::class.java)
        waitFor("the database") { model.getDbState().value == InitState.InitComplete }
        return main
    }

    private fun openSettings(): PrefsFragment {
        val drawer = start().findViewById<RecyclerView>(ViewIds.drawerList)
        drawer.measure(0, 0)
        drawer.layout(0, 0, 600, 2000)
        drawer.findViewHolderForAdapterPosition(drawer.adapter!!.itemCount - 2)!!.itemView.performClick()
        idle()
        return follow(ActionActivity::class.java).currentFragment as PrefsFragment
    }

    private fun click(prefs: PrefsFragment, key: String) {
        prefs.findPreference<Preference>(key)!!.performClick()
        idle()
    }

    /** Opens a section of the settings screen. */
    private fun section(prefs: PrefsFragment, key: String): ActionActivity {
        click(prefs, key)
        return follow(ActionActivity::class.java)
    }

    private fun dialog(fragment: Fragment, tag: String) = fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** The texts and actions of the Compose screen the activity shows. */
    private fun composeNodes(activity: Activity): List<SemanticsNode> =
        composeRoots(activity.window.decorView).first().semanticsOwner.getAllSemanticsNodes(true)

    private fun composeRoots(v: View): List<ViewRootForTest> = if (v is ViewRootForTest) listOf(v)
        else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { composeRoots((v as ViewGroup).getChildAt(it)) }

    private fun SemanticsNode.shows(text: String) = config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    /** Presses a row of the Compose screen, as a tap or TalkBack would. */
    private fun clickText(activity: Activity, text: String) {
        val node = composeNodes(activity).first { it.shows(text) && it.config.getOrNull(SemanticsActions.OnClick) != null }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // Job 42: each entry of each section reaches the presenter that handles its action.
    @Test
    fun settingsEntriesReachTheirHandlers() {
        val top = openSettings()
        val view = section(top, "ViewScreen").currentFragment as PrefsFragment
        for ((key, tag) in listOf("EAppLanguage" to "VSP.CALDT", "EDesign" to "VSP.CDDT", "EAccordsType" to "VSP.CIDT")) {
            click(view, key)
            assertNotNull(key, dialog(view, tag))
        }
        // The instrument chosen is saved and shown.
        (dialog(view, "VSP.CIDT")!!.dialog as AlertDialog).listView.performItemClick(null, 3, 3)
        idle()
        assertEquals(InstrumentType.EUkulele, settings.getInstrument())
        assertEquals("Ukulele", view.findPreference<Preference>("EAccordsType")!!.summary)
        click(view, "EUseBlankSongsScreenBackground")
        assertTrue(settings.blankSongsScreenBackground)

        val misc = section(top, "MiscSettings").currentFragment as PrefsFragment
        for ((key, tag) in listOf("EPrintAccordsLayouts" to "MSP.CPALDT", "EPrintLayouts" to "MSP.CPLDT")) {
            click(misc, key)
            assertNotNull(key, dialog(misc, tag))
        }
        // Finding audio files asks for access to the audio first.
        click(misc, "EAutoSearchAudioFiles")
        assertTrue(misc.findPreference<CheckBoxPreference>("EAutoSearchAudioFiles")!!.isChecked)
        assertNotNull(shadowOf(misc.requireActivity()).lastRequestedPermission)

        // Disable ads goes to the purchase, which answers that billing is not available here.
        ShadowToast.reset()
        click(top, "EDisableAds")
        assertNotNull(ShadowToast.getLatestToast())

        assertTrue(section(top, "SystemScreen").currentFragment is SystemSettingsFragment)

        // The app language is the build's region's by default; the one chosen becomes the app's locale.
        assertEquals("Русский", view.findPreference<Preference>("EAppLanguage")!!.summary)
        click(view, "EAppLanguage")
        val english = LanguageCatalog.names.indexOf("English")
        (dialog(view, "VSP.CALDT")!!.dialog as AlertDialog).listView.performItemClick(null, english, english.toLong())
        idle()
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    // Job 39: a backup to a file, a change, and the restore takes the change back.
    @Test
    fun backupToAFileAndRestore() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val system = section(openSettings(), "SystemScreen")
        val dir = File(app.filesDir, "backups").apply { mkdirs() }

        clickText(system, "Backup")
        assertEquals(FileManagerFragment::class.java, shadowOf(app).nextStartedActivity.extras!!.getSerializable("AA.DFC"))
        // The file manager's answer: the folder chosen.
        system.screenController.router.showResultOf(ScreenType.PickFolderScreen.ordinal, IntentBundle().apply {
            setStringList(BundleKey.Paths, arrayListOf(dir.path + "/"))
        })
        waitFor("the backup") { dir.listFiles()!!.isNotEmpty() }
        val backup = dir.listFiles()!!.single()

        await<Any?> { done -> model.saveFolder(GsFolder(name = "After the backup")).subscribe({ done(it) }, { throw it }) }
        assertTrue("After the backup" in folders())

        clickText(system, "Restore")
        assertEquals(FileManagerFragment::class.java, shadowOf(app).nextStartedActivity.extras!!.getSerializable("AA.DFC"))
        system.screenController.router.showResultOf(ScreenType.PickFilesScreen.ordinal, IntentBundle().apply {
            setStringList(BundleKey.Paths, arrayListOf(backup.path))
        })
        waitFor("the restore") { "After the backup" !in folders() }
    }

    // Job 39: with Google Drive bought, backing up and restoring there ask Google's sign-in, which
    // finds no account here: the screen says so.
    @Test
    fun googleDriveWithoutAnAccount() {
        val server = BillingServer().apply { addProduct("gdrive", "Google Drive", "Backups to Google Drive", 9900) }
        try {
            server.recordPurchase("user@example.org", "gdrive")
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            settings.billingServerUrl = server.url
            settings.emailForSync = "user@example.org"
            val system = section(openSettings(), "SystemScreen")
            val billing = GlobalContext.get().get<BillingInteractor>()
            waitFor("the purchase") { billing.isAvailableFor(PurchaseFeature.GoogleDrive) }
            for (action in listOf("Backup", "Restore")) {
                chooseDrive(system, action)
                waitFor("Drive's answer") { composeNodes(system).any { it.shows(app.getString(R.string.no_permission_message)) } }
                waitFor("the message gone") { composeNodes(system).none { it.shows(app.getString(R.string.no_permission_message)) } }
            }
        } finally {
            server.close()
        }
    }

    /** Backup or Restore, to Google Drive: the storage is chosen in a dialog window of its own. */
    private fun chooseDrive(system: Activity, action: String) {
        clickText(system, action)
        val drive = { ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { composeRoots(it.window!!.decorView) }
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            .firstOrNull { it.shows("Google Drive") && it.config.getOrNull(SemanticsActions.OnClick) != null } }
        waitFor("the storage choice") { drive() != null }
        drive()!!.config[SemanticsActions.OnClick].action!!()
    }

    // Jobs 39 and 46: Google Drive, not bought, offers its purchase; cancelled, the screen is given back.
    @Test
    fun googleDrivePurchaseCancelled() {
        val server = BillingServer().apply { addProduct("gdrive", "Google Drive", "Backups to Google Drive", 9900) }
        try {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            settings.billingServerUrl = server.url
            settings.emailForSync = "user@example.org"
            val system = section(openSettings(), "SystemScreen")
            waitFor("billing") { GlobalContext.get().get<BillingInteractor>().state is BillingInteractor.BillingState.Initialized }
            chooseDrive(system, "Backup")
            waitFor("the purchase choice") { dialogs(system).any { it.tag == "APFD.CAPFMDT" } }
            dialogs(system).single { it.tag == "APFD.CAPFMDT" }.dialog!!.cancel()
            waitFor("the screen back") { composeNodes(system).any { it.shows("Backup") && SemanticsProperties.Disabled !in it.config } }
        } finally {
            server.close()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun folders() = first<List<GsFolder>>(model.loadFolders(false)).map { it.name }

    // Jobs 3 and 39: restoring from Dropbox on the empty-database screen signs in to Dropbox
    // with the app's key first.
    @Test
    fun emptyDatabaseRestoreSignsInToDropbox() {
        start()
        model.getDbState().set(InitState.DbIsEmpty)
        idle()
        follow(DbInitActivity::class.java)
        val init = follow(ActionActivity::class.java)
        init.findViewById<Button>(ViewIds.secondaryButton).performClick()
        idle()
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    // Job 40: full-text search is switched on (the index is built) and off (it is dropped).
    @Test
    fun fullTextSearchOnAndOff() {
        val misc = section(openSettings(), "MiscSettings").currentFragment as PrefsFragment
        assertFalse(settings.canUseFts)
        click(misc, "ECanUseFts")
        waitFor("the index") { settings.canUseFts && !settings.isFtsTableStale }
        click(misc, "ECanUseFts")
        waitFor("the index dropped") { !settings.canUseFts && settings.isFtsTableStale }
    }

    // Job 41: the search box's service code opens the developer menu, where "fix database"
    // reports its count.
    @Test
    fun developerMenuFromTheSearchBox() {
        val main = start()
        val authors = main.supportFragmentManager.fragments.filterIsInstance<AuthorListFragment>().first()
        (authors as SearchView.OnQueryTextListener).onQueryTextChange("*#123*#")
        idle()
        val menu = follow(ActionActivity::class.java)
        assertTrue(menu.currentFragment is EngMenuFragment)
        menu.findViewById<Button>(ViewIds.fix_database_button).performClick()
        waitFor("the count") { ShadowToast.getTextOfLatestToast()?.startsWith("Done, count = ") == true }
        // "Delete all", confirmed, reports when the database is emptied.
        menu.findViewById<Button>(ViewIds.delete_all_button).performClick()
        idle()
        (dialogs(menu).single { it.tag == "EMP.DAC" }.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("Complete") { ShadowToast.getTextOfLatestToast() == "Complete" }
        // The app keeps one database connection for the process (DatabaseHelper): the tests after
        // this one open a copy of their own instead of the emptied one.
        Class.forName("ru.garrimex.guitarsongs.db.DatabaseHelper").getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Whether the main screen's prompt of this type is due by its rule. */
    private fun due(main: MainActivity, prompt: Class<*>) = main.screenController.presenter.getAllPresenters()
        .first { prompt.isInstance(it) }.let { (it as BasePresenter).getCount2() != Int.MAX_VALUE }

    private fun launch(times: Int) {
        repeat(times) { Robolectric.buildActivity(LaunchActivity::class.java).setup() }
        while (shadowOf(app).nextStartedActivity != null) continue
    }

    // Job 44: the starts are counted from the first one, which writes the install date; the
    // support group prompt is due after 3 starts and 2 days; after 10 starts and 14 days the main
    // screen asks for a rating, whose "Rate now" opens the app's store page.
    @Test
    fun promptsFollowStartsAndDays() {
        acceptedPolicies()
        val first = start()
        assertEquals(1, settings.appStartCount)
        assertTrue(settings.installDate > 0)
        assertFalse(due(first, FacebookDialogPresenter::class.java))
        // The first start asks for the song languages, then offers Google Play services (missing
        // here, so asked again a day later): prompts that come before the rating.
        waitFor("the language chooser") { dialogs(first).any { it is MultiChoiceDialogFragment } }
        (dialogs(first).filterIsInstance<MultiChoiceDialogFragment>().single().dialog as AlertDialog)
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the Play services prompt") { dialogs(first).any { it.tag == "CPDA.PDT" && it.dialog?.isShowing == true } }
        // Its date is in seconds, and one equal to the clock's asks again: the next starts come later.
        Thread.sleep(1100)
        settings.installDate -= 15 * 24 * 3600
        launch(2)
        // The out-of-date reminder (priority 20) would come first once the last sync's date is read:
        // turned off here, as its "don't remind" answer does.
        settings.isDbOutdatedReminderEnabled = false
        val fourth = start()
        assertTrue(due(fourth, FacebookDialogPresenter::class.java))
        assertFalse(due(fourth, RateAppPresenter::class.java))
        // The support group prompt: its group button opens the group's page.
        waitFor("the support group prompt") { dialogs(fourth).any { it.tag == "OTJSGA.ODT" } }
        dialogs(fourth).single { it.tag == "OTJSGA.ODT" }.dialog!!.findViewById<View>(ViewIds.button_dialog_support_facebook).performClick()
        idle()
        assertEquals("https://facebook.example/groups/support", shadowOf(app).nextStartedActivity.dataString)
        launch(6)
        val main = start()
        assertEquals(11, settings.appStartCount)
        waitFor("the rating prompt") { dialogs(main).any { it.tag == "RAA.RADT" } }
        val rate = dialogs(main).single { it.tag == "RAA.RADT" }.dialog as AlertDialog
        assertTrue(rate.isShowing)
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
    }

    /** The app's process ends with its screens; the next start begins a new one on the same install. */
    private fun newProcess() {
        started.reversed().forEach { it.pause().stop().destroy() }
        started.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        stopKoin()
        resetAds()
        app.onCreate()
    }

    // Job 44: HMS's IAP on a device with no Huawei ID signed in answers "not signed in", with the
    // sign-in as its resolution. A user who accepted the policies (and so gave the ad consent) at
    // the first start, before HMS Core came on the device, and left at the song languages, starts
    // the app again: after the song languages the main screen's billing-init prompt starts that
    // sign-in for its result; it comes back cancelled, nothing is bought, and the next prompt
    // (Play services) follows.
    @Test
    fun billingInitPromptStartsTheHuaweiSignIn() {
        val first = start()
        waitFor("the policies") { dialogs(first).any { it.tag == "PPUA.NPD" } }
        acceptPolicies(first)
        waitFor("the language chooser") { dialogs(first).any { it is MultiChoiceDialogFragment } }
        newProcess()
        HmsDevice.setHmsCore(true)
        val main = start()
        val screen = started.last()
        waitFor("the language chooser") { dialogs(main).any { it is MultiChoiceDialogFragment } }
        waitFor("HMS's answer") { settings.billingSdkStatus == BillingManager.BillingState.NeedToShowDialog(null).code }
        (dialogs(main).filterIsInstance<MultiChoiceDialogFragment>().single().dialog as AlertDialog)
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Past the start of the main screen itself, HMS's sign-in is started for a result.
        val signIn = generateSequence {
            waitFor("the sign-in") { shadowOf(main).peekNextStartedActivityForResult() != null }
            shadowOf(main).nextStartedActivityForResult
        }.first { it.requestCode == 12346 }
        assertEquals(BridgeActivity::class.java.name, signIn.intent.component?.className)
        // The sign-in covers the main screen, nobody signs in, and the main screen gets its answer.
        screen.pause().stop()
        val hms = Robolectric.buildActivity(BridgeActivity::class.java, signIn.intent).setup().get()
        assertEquals(listOf(true, Activity.RESULT_CANCELED), listOf(hms.isFinishing, shadowOf(hms).resultCode))
        shadowOf(main).receiveResult(signIn.intent, shadowOf(hms).resultCode, shadowOf(hms).resultIntent)
        screen.start().resume()
        waitFor("the billing past the sign-in") { settings.billingSdkStatus != BillingManager.BillingState.NeedToShowDialog(null).code }
        waitFor("the Play services prompt") { dialogs(main).any { it.tag == "CPDA.PDT" && it.dialog?.isShowing == true } }
        assertFalse(GlobalContext.get().get<BillingInteractor>().isAvailableFor(PurchaseFeature.PrintSongs))
    }

    // Job 43: the information screen shows the app's version, "Never" as the last sync of a database
    // never synced, and opens the additional policies.
    @Test
    fun infoShowsTheVersion() {
        click(openSettings(), "EInfoScreen")
        val info = follow(ActionActivity::class.java)
        assertTrue(composeNodes(info).any { it.shows("8.7.2") })
        waitFor("the last sync") { composeNodes(info).any { it.shows("Never") } }
        clickText(info, "ADDITIONAL POLICIES")
        assertEquals(WebViewFragment::class.java, shadowOf(app).nextStartedActivity.extras!!.getSerializable("AA.DFC"))
    }
}
