package ru.garrimex.guitarsongs.jobs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.filemanager.FileManagerFragment
import ru.garrimex.guitarsongs.activities.fragments.prefs.PrefsFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.delegates.BillingAdsDelegate
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId
import ru.garrimex.guitarsongs.screens.interactors.BillingInteractor
import stubserver.BillingServer

/**
 * Purchases (job 46, the purchase check of job 28), from MainActivity, with the billing server's
 * stand-in on this machine selling two products and taking no payment.
 */
@RunWith(RobolectricTestRunner::class)
class PurchasesTest {

    private val email = "user@example.org"
    private val server = BillingServer().apply {
        addProduct("print_songs", "Printing", "Print songs", 14900)
        addProduct("full_pro_standard", "Full version", "All features", 49900)
    }
    private val started = mutableListOf<ActivityController<*>>()
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = GlobalContext.get().get<AppSettings>()
    private val billing get() = GlobalContext.get().get<BillingInteractor>()

    @After
    fun stop() {
        started.reversed().forEach { it.pause().stop().destroy() }
        // Compose's main dispatcher outlives the test: what it has queued must run before the looper is reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        stopKoin()
        server.close()
        ReadingTest.PrintService.jobs.clear()
    }

    private val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))

    /**
     * The main looper for a moment, then every window drawn, as a display would: Compose lays its
     * content out (and composes list items) when drawn.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        (started.map { (it.get() as Activity).window } + ShadowDialog.getShownDialogs().map { it.window }).forEach { it?.decorView?.draw(canvas) }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            idle()
            Thread.sleep(20)
        }
        fail("no $what")
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get().also { idle() }

    private fun next(): ActionActivity {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ActionActivity::class.java.name, intent.component?.className)
        return start(ActionActivity::class.java, intent)
    }

    /** The app pointed at the stand-in, for a user signed in for sync (the server sells to accounts only). */
    private fun startApp(account: String = email, section: PrimaryId? = null): MainActivity {
        // Frames come as the clock moves on, not whenever asked for: a progress indicator asks endlessly.
        ShadowChoreographer.setPaused(true)
        settings.billingServerUrl = server.url
        settings.emailForSync = account
        section?.let { settings.lastRootScreenId = it.ordinal }
        return start(MainActivity::class.java, null)
    }

    /** Settings from the drawer, then Premium features. */
    private fun openPremium(main: MainActivity): View {
        val drawer = main.findViewById<RecyclerView>(ViewIds.drawerList)
        drawer.measure(0, 0)
        drawer.layout(0, 0, 600, 2000)
        drawer.findViewHolderForAdapterPosition(drawer.adapter!!.itemCount - 2)!!.itemView.performClick()
        idle()
        (next().currentFragment as PrefsFragment).findPreference<androidx.preference.Preference>("EInAppFeatures")!!.performClick()
        idle()
        return next().window.decorView
    }

    /** The semantics nodes of the Compose content under the view. */
    private fun nodes(view: View): List<SemanticsNode> {
        fun roots(v: View): List<RootForTest> =
            if (v is RootForTest) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { roots((v as ViewGroup).getChildAt(it)) }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return roots(view).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + children.flatMap { it.texts() }

    private fun texts(view: View) = nodes(view).flatMap { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }

    /** Taps the first control that shows the text. */
    private fun click(view: View, text: String) {
        nodes(view).first { SemanticsActions.OnClick in it.config && text in it.texts() }.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    private fun dialog(activity: FragmentActivity, tag: String) = dialogs(activity).last { it.tag == tag }.dialog!!

    /** Chooses to pay for the product in the app's choice and confirm dialogs; the payment page opens. */
    private fun pay(activity: FragmentActivity): Uri {
        (dialog(activity, "APFD.CAPFMDT") as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        confirm(activity)
        return paymentPage()
    }

    private fun confirm(activity: FragmentActivity) {
        val confirm = dialog(activity, "APFD.PCDT").window!!.decorView
        waitFor("purchase confirmation") { texts(confirm).isNotEmpty() }
        click(confirm, "ACCEPT AND PAY")
    }

    private fun paymentPage(): Uri {
        waitFor("payment page") { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        return page.data!!
    }

    /** The payment page sends the browser back to the app's success address. */
    private fun paymentSucceeded() {
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("guitarsongs://robokassa/success")).addCategory(Intent.CATEGORY_BROWSABLE)
        @Suppress("UNCHECKED_CAST")
        start(Class.forName(app.packageManager.resolveActivity(back, 0)!!.activityInfo.name) as Class<Activity>, back)
    }

    /** Picks an item of the screen's menu once it is shown. */
    private fun menu(activity: Activity, item: Int) {
        waitFor(activity.getString(item)) {
            activity.invalidateOptionsMenu()
            shadowOf(activity).optionsMenu?.findItem(item)?.isVisible == true
        }
        shadowOf(activity).clickMenuItem(item)
        idle()
    }

    /** The choices the purchase dialog offers: pay, a free use for an ad (when it has one), the full version. */
    private fun choices(activity: FragmentActivity): List<String> {
        val list = (dialog(activity, "APFD.CAPFMDT") as AlertDialog).listView
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    // Job 46: Premium features lists the products on sale; the RuStore invoice link is refused,
    // as the server knows no such invoice.
    @Test
    fun premiumListsProductsAndRefusesAnUnknownInvoice() {
        val premium = openPremium(startApp())
        waitFor("products") { "Printing" in texts(premium) }
        assertEquals(listOf("Printing", "Not purchased", "Full version", "Not purchased"), texts(premium).filter { it != "Buy" }.take(4))
        click(premium, "Restore purchase")
        waitFor("invoice form") { ShadowDialog.getLatestDialog() != null }
        val form = ShadowDialog.getLatestDialog().window!!.decorView
        val fields = nodes(form).filter { SemanticsActions.SetText in it.config }
        fields[0].config[SemanticsActions.SetText].action!!(AnnotatedString("12345"))
        fields[1].config[SemanticsActions.SetText].action!!(AnnotatedString("4242"))
        idle()
        click(form, "CONFIRM")
        waitFor("refusal") { "Invoice not found." in texts(premium) }
    }

    // Job 46: buying a product creates its invoice and opens the payment page; back from it
    // unpaid, the product is still not bought.
    @Test
    fun buyingEndsUnpaid() {
        val premium = openPremium(startApp())
        val screen = started.last()
        waitFor("products") { "Printing" in texts(premium) }
        click(premium, "Buy")
        val page = pay(screen.get() as FragmentActivity).toString()
        assertTrue(page, "InvId=1&" in page && "shp_productId=print_songs" in page)
        screen.pause().stop().restart().start().resume()
        waitFor("products again") { "Printing" in texts(premium) }
        assertFalse("Purchased" in texts(premium))
    }

    // Job 28's purchase check: a virtual folder needs the full version; once the stand-in has
    // recorded its payment, the folder picker opens.
    @Test
    fun virtualFolderOnceTheFullVersionIsPaid() {
        val main = startApp(section = PrimaryId.MENU_FOLDERS_ID)
        waitFor("billing") { billing.state is BillingInteractor.BillingState.Initialized }
        main.screenController.presenter.isFeatureAvailable(MenuAction.AddVirtualFolder)
        idle()
        confirm(main)
        assertTrue("shp_productId=full_pro_standard" in paymentPage().toString())
        server.recordPurchase(email, "full_pro_standard")
        paymentSucceeded()
        waitFor("the purchase") { billing.isAvailableFor(PurchaseFeature.FullPro) }
        main.screenController.presenter.isFeatureAvailable(MenuAction.AddVirtualFolder)
        idle()
        assertEquals(FileManagerFragment::class.java, shadowOf(app).nextStartedActivity.extras!!.getSerializable("AA.DFC"))
    }

    // Sign-in first: without an account the screen asks for one; once signed in, its Retry sets
    // billing up again and the products show.
    @Test
    fun premiumRetriesAfterSignIn() {
        val premium = openPremium(startApp(account = ""))
        waitFor("sign-in request") { "Sign in to buy." in texts(premium) }
        settings.emailForSync = email
        click(premium, "Retry")
        waitFor("products") { "Printing" in texts(premium) }
    }

    // Free uses: each rewarded ad gives one use of the feature, each use counts, and they end at
    // the feature's limit (printing: 3). With no rewarded network yet, asking for the ad shows none.
    @Test
    fun freeUsesEndAtTheLimit() {
        val main = startApp()
        val delegate = GlobalContext.get().get<BillingAdsDelegate>()
        repeat(3) {
            assertTrue(delegate.countOf(PurchaseFeature.PrintSongs) > 0)
            delegate.setSongType(main, PurchaseFeature.PrintSongs)
            delegate.onRewarded()
            assertTrue(delegate.isAvailableFor(PurchaseFeature.PrintSongs))
            settings.registerFeatureUsage(PurchaseFeature.PrintSongs)
            assertFalse(delegate.isAvailableFor(PurchaseFeature.PrintSongs))
        }
        assertEquals(0, delegate.countOf(PurchaseFeature.PrintSongs))
    }

    // Job 46: a rewarded ad (the Yandex stand-in's placeholder), chosen in Premium features, gives
    // sharing the favourites its free use (one, by its rule): the screen shows it, one share goes
    // through, then sharing is refused again with no free use left.
    @Test
    fun rewardedAdGivesOneFreeShare() {
        resetAds()
        server.addProduct("ads_share_playlists", "Sharing", "Share playlists", 9900)
        acceptedPolicies()
        val main = startApp(section = PrimaryId.MENU_FAVS_ID)
        val premium = openPremium(main)
        waitFor("products") { "Sharing" in texts(premium) }
        // Sharing's Buy, the second (Printing, Sharing, Full version).
        nodes(premium).filter { SemanticsActions.OnClick in it.config && "Buy" in it.texts() }[1].config[SemanticsActions.OnClick].action!!()
        idle()
        val screen = started.last().get() as FragmentActivity
        val (_, free) = choices(screen)
        (dialog(screen, "APFD.CAPFMDT") as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        waitFor("rewarded ad") { fullScreenAd() != null }
        fullScreenAd()!!.onBackPressed()
        waitFor("the free use") { texts(premium).windowed(2).any { it == listOf("Sharing", "Purchased") } }
        menu(main, R.string.action_share)
        for ((tag, item) in listOf(".CMDT" to 0, ".CFTDT" to 1)) {
            waitFor(tag) { dialogs(main).any { it.tag!!.endsWith(tag) } }
            (dialogs(main).last { it.tag!!.endsWith(tag) }.dialog as AlertDialog).listView.performItemClick(null, item, item.toLong())
            idle()
        }
        waitFor("the share") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        menu(main, R.string.action_share)
        assertFalse(free in choices(main))
    }

    // Jobs 15 and 21 against the billing stand-in: the metronome's tempo and Print are refused while
    // unpaid; once the stand-in has recorded the full version's payment, both are allowed.
    @Test
    @Config(shadows = [ReadingTest.PrintService::class])
    fun metronomeAndPrintOnceTheFullVersionIsPaid() {
        ReadingTest.PrintService.jobs.clear()
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val main = startApp(section = PrimaryId.MENU_SONGS_ID)
        waitFor("billing") { billing.state is BillingInteractor.BillingState.Initialized }
        waitFor("authors") { (list(main).adapter?.itemCount ?: 0) > 0 }
        row(main, 0).performClick()
        idle()
        val author = next()
        waitFor("songs") { (list(author).adapter?.itemCount ?: 0) > 0 }
        row(author, 0).performClick()
        idle()
        val song = next()
        waitFor("the song") { song.supportActionBar?.title != null }
        // Print asks for the purchase instead.
        menu(song, R.string.action_share_print)
        dialog(song, "APFD.CAPFMDT").cancel()
        idle()
        fun metronome(): Dialog {
            menu(song, R.string.action_metronome_settings)
            return dialog(song, "MPD.MSDT").apply { findViewById<CompoundButton>(ViewIds.swEnabled).isChecked = true }
        }
        assertTrue(ReadingTest.PrintService.jobs.isEmpty())
        val refused = metronome()
        assertFalse(refused.findViewById<View>(ViewIds.rb60).isEnabled)
        // The unlock text's link buys the full version.
        val info = refused.findViewById<TextView>(ViewIds.tvProInfo)
        (info.text as Spanned).getSpans(0, info.text.length, ClickableSpan::class.java).single().onClick(info)
        idle()
        refused.cancel()
        confirm(song)
        assertTrue("shp_productId=full_pro_standard" in paymentPage().toString())
        server.recordPurchase(email, "full_pro_standard")
        paymentSucceeded()
        waitFor("the purchase") { billing.isAvailableFor(PurchaseFeature.FullPro) }
        // The song has no tempo of its own: the metronome keeps its 60 BPM.
        val paid = metronome()
        assertTrue(paid.findViewById<RadioButton>(ViewIds.rb60).run { isEnabled && isChecked })
        // Its clicks follow the "Silent" box, ticked for a new user.
        val silent = paid.findViewById<CompoundButton>(ViewIds.cbSilent)
        fun clicking(): Boolean {
            repeat(30) { idle() }
            return players.single().state == ShadowMediaPlayer.State.STARTED
        }
        assertTrue(silent.isChecked)
        assertFalse(clicking())
        silent.isChecked = false
        assertTrue(clicking())
        paid.cancel()
        menu(song, R.string.action_share_print)
        waitFor("printing") { ReadingTest.PrintService.jobs.isNotEmpty() }
    }
}
