package ru.garrimex.guitarsongs.jobs

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.cleversolutions.ads.android.BannerView2
import com.cleversolutions.ads.server.MediationSettingsServer
import com.google.android.gms.ads.Placeholder
import com.velvovik.internal.services.DebugConfig
import com.velvovik.sdk.base.MainExecutor
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.NoFill
import com.yandex.mobile.ads.common.PlaceholderAd
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView
import android.graphics.drawable.ColorDrawable
import ru.garrimex.guitarsongs.ViewIds
import ru.garrimex.guitarsongs.activities.LaunchActivity
import ru.garrimex.guitarsongs.activities.ModelActivity
import ru.garrimex.guitarsongs.activities.action.ActionActivity
import ru.garrimex.guitarsongs.activities.dbinit.DbInitActivity
import ru.garrimex.guitarsongs.activities.fragments.drawer.SidePanelAdapter
import ru.garrimex.guitarsongs.activities.fragments.prefs.PrefsFragment
import ru.garrimex.guitarsongs.activities.general.WebViewFragment
import ru.garrimex.guitarsongs.activities.main.MainActivity
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.model.SongsModel
import ru.garrimex.guitarsongs.core.screens.main.presenters.ListItem.Primary.PrimaryId

/**
 * Jobs 45, 48 and 49 from the launcher: the policy consent of the first start, then the ads it lets
 * in (the Yandex stand-in fills each load with its placeholder unless a test makes it fail), the
 * analytics events and the log file.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /** AdManager lives as long as the process; each test starts the app as a new process would. */
    @Before
    fun newProcess() = resetAds()

    @After
    fun stop() {
        NoFill.setFailing(false)
        stopKoin()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = GlobalContext.get().get<AppSettings>()

    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Idles the main looper, where the database's and the ads' answers arrive, until [done]; each
     * round moves the looper's clock by [step] ms, once the mediation's background thread has done
     * what it was given, so that its timeouts don't outrun a slow machine.
     */
    private fun waitFor(what: String, step: Long = 100, done: () -> Boolean) {
        repeat(3000) {
            if (done()) return
            MainExecutor.awaitResult(60_000) { null }
            idle(step)
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The launcher intent, through LaunchActivity, to the main screen with its songs shown. */
    private fun start(): ActivityController<MainActivity> {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(LaunchActivity::class.java, launch).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor("songs") { GlobalContext.get().get<SongsModel>().getDbState().value == SongsModel.InitState.InitComplete }
        idle()
        return main
    }

    private fun <T : android.app.Activity> follow(type: Class<T>): T {
        val intent: Intent = shadowOf(app).nextStartedActivity!!
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun composeNodes(view: View): List<SemanticsNode> {
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        return all(root(view)!!.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun texts(view: View) = composeNodes(view).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Clicks the clickable Compose node that shows the text (in any case) or holds it. */
    private fun clickText(view: View, text: String) {
        fun holds(n: SemanticsNode): Boolean =
            n.config.getOrNull(SemanticsProperties.Text)?.joinToString().equals(text, true) || n.children.any(::holds)
        val node = composeNodes(view).lastOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null && holds(it) }
        click(node ?: throw AssertionError("no \"$text\" among ${texts(view)}"))
    }

    private fun consentDialog(main: MainActivity): Dialog? =
        (main.supportFragmentManager.findFragmentByTag("PPUA.NPD") as DialogFragment?)?.dialog

    /** The first start with every policy accepted: the main screen showing its first banner. */
    private fun acceptedMain(): ActivityController<MainActivity> {
        val main = start()
        acceptPolicies(main.get())
        waitFor("banner") { banner(main.get()) != null }
        return main
    }

    /** The ad container's banner view, when it is shown and holds the stand-in's placeholder ad. */
    private fun banner(activity: ModelActivity): BannerAdView? {
        val container = activity.findViewById<ViewGroup>(ViewIds.adContainer)
        if (container.visibility != View.VISIBLE || container.childCount == 0) return null
        val view = container.getChildAt(container.childCount - 1) as? BannerAdView ?: return null
        val ad = view.getChildAt(0) ?: return null
        return view.takeIf { (ad as TextView).text == "Ad" }
    }

    private fun drawer(main: MainActivity, id: PrimaryId) {
        (main.findViewById<RecyclerView>(ViewIds.drawerList).adapter as SidePanelAdapter).selectItem(id)
        idle()
    }

    private fun analyticsEvents() = ShadowLog.getLogsForTag("FA").map { it.msg }

    /** Taps the first author of the main screen's list: their songs open in a screen of their own. */
    private fun openAuthor(main: MainActivity): ActionActivity {
        val list = main.findViewById<RecyclerView>(ViewIds.list)
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        return follow(ActionActivity::class.java)
    }

    private fun back(activity: ModelActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    // Job 45: the first start asks for the policies and links their documents; the Info screen asks
    // for a policy not yet accepted under its title; what is accepted is saved, and the next start
    // asks nothing.
    @Test
    fun policiesAskedAtFirstStartAndRemembered() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo())
        val main = start().get()
        clickText(consentDialog(main)!!.window!!.decorView, "I accept the terms of service")
        val document = follow(ActionActivity::class.java).currentFragment as WebViewFragment
        val url = shadowOf(document.requireView() as WebView).lastLoadedUrl
        assertEquals("file:///android_asset/terms_of_service_en.html", url)
        assertTrue(app.assets.open(url.substringAfterLast('/')).reader().readText().contains("<h1>Terms of service</h1>"))
        drawer(main, PrimaryId.MENU_SETTINGS_ID)
        val prefs = follow(ActionActivity::class.java).currentFragment as PrefsFragment
        prefs.findPreference<Preference>("EInfoScreen")!!.performClick()
        clickText(follow(ActionActivity::class.java).window.decorView, "Privacy policy")
        assertNull(shadowOf(app).nextStartedActivity)
        acceptPolicies(main)
        assertNull(consentDialog(Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }))
    }

    // Jobs 48 and 49: accepting lets the banner in and the analytics events out.
    @Test
    fun bannerAndAnalyticsAfterConsent() {
        val main = start().get()
        idle(2000)
        assertNull(banner(main))
        assertEquals(listOf<String>(), analyticsEvents())
        acceptPolicies(main)
        waitFor("banner") { banner(main) != null }
        assertEquals(PlaceholderAd.COLOR, ((banner(main)!!.getChildAt(0)).background as ColorDrawable).color)
        assertTrue(analyticsEvents().toString(), analyticsEvents().any { it.contains("name=sbn_SmallBanner") && it.contains("label=ready") })
    }

    // Job 48: leaving a screen that AdGatedNavigator gates shows an interstitial, not before the
    // delay after the start; closing it lets the screen go.
    @Test
    fun interstitialWhenLeavingAGatedScreen() {
        val main = acceptedMain().get()
        val early = openAuthor(main)
        back(early)
        assertTrue(early.isFinishing)
        assertNull(fullScreenAd())
        val clock = GlobalContext.get().get<DeviceEnvironment>().clock
        while (clock.elapsedNow() < 12.5.seconds) Thread.sleep(100)
        val later = openAuthor(main)
        back(later)
        val ad = fullScreenAd()!!
        assertTrue(!later.isFinishing)
        ad.onBackPressed()
        idle()
        assertTrue(later.isFinishing)
        // Closed, it leaves back to the screens: the next one shows the next ad.
        back(openAuthor(main))
        val next = fullScreenAd()
        assertNotNull(next)
        assertNotSame(ad, next)
    }

    // Jobs 48 and 46: the playlists' "Disable ads" shows a rewarded ad; shown, it grants the ad-free
    // time, and from then on no banner shows.
    @Test
    fun rewardedAdGrantsAdFreeTime() {
        val main = acceptedMain().get()
        drawer(main, PrimaryId.MENU_PLAYLISTS_ID)
        main.screenController.presenter.isFeatureAvailable(MenuAction.DisableAds)
        idle()
        fullScreenAd()!!.onBackPressed()
        idle()
        assertNull(banner(main))
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(2000)
        assertNull(banner(next))
    }

    // The priority list names the networks of each format: without "YB" no banner network is left,
    // while the interstitials still come from Yandex.
    @Test
    fun priorityListPicksTheNetworks() {
        val main = start().get()
        settings.adsPriorityListStr = "YI%YR%AB%AI%AR"
        acceptPolicies(main)
        idle(2000)
        assertNull(banner(main))
        assertTrue(analyticsEvents().toString(), analyticsEvents().any { it.contains("name=int, action=yan, label=ready") })
    }

    // A banner that fails to load is loaded again, then the next unit of the rotation takes over,
    // and shows once loads fill again.
    @Test
    fun failedBannerLoadsRotateToTheNextUnit() {
        NoFill.setFailing(true)
        val controller = start()
        acceptPolicies(controller.get())
        idle()
        assertNull(banner(controller.get()))
        NoFill.setFailing(false)
        idle(1500)
        assertNotNull(banner(controller.get()))
    }

    // Jobs 48 and 50: with CAS in the priority list (as the news reply saves it), its network builds
    // the mediation manager of the app's CAS ID; the banner, the interstitials of gated screens and
    // the rewarded ad of "Disable ads" come from Google's placeholder once Audience Network, priced
    // higher, answered "no fill", and their impressions are counted.
    @Test
    fun casNetworkServesItsAdsThroughTheMediation() {
        MediationSettingsServer.register(app.packageName, """{"units":[""" +
            """{"label":"Facebook","network":9,"cpm":2.0,"params":{"banner_id":"b","inter_id":"i","reward_id":"r"}},""" +
            """{"label":"Google","network":0,"cpm":1.0,"params":{"banner_AdUnit":"b","inter_AdUnit":"i","reward_AdUnit":"r"}}]}""")
        val impressions = DebugConfig.impressionDepth
        val main = start().get()
        settings.adsPriorityListStr = "CB%CI%CR"
        acceptPolicies(main)
        fun googleAd(v: View?) = v?.let { find(it, TextView::class.java) { ad -> (ad.background as? ColorDrawable)?.color == Placeholder.COLOR } }
        waitFor("banner", 10) { googleAd(main.findViewById<ViewGroup>(ViewIds.adContainer).getChildAt(0) as? BannerView2) != null }
        waitFor("banner impression", 10) { DebugConfig.impressionDepth == impressions + 1 }
        val clock = GlobalContext.get().get<DeviceEnvironment>().clock
        while (clock.elapsedNow() < 12.5.seconds) Thread.sleep(100)
        back(openAuthor(main))
        waitFor("interstitial", 10) { googleAd(fullScreenAd()?.window?.decorView) != null }
        waitFor("interstitial impression", 10) { DebugConfig.impressionDepth == impressions + 2 }
        fullScreenAd()!!.onBackPressed()
        // Closed, the next author's screen shows the next interstitial, loaded on the same manager.
        back(openAuthor(main))
        waitFor("next interstitial impression", 10) { DebugConfig.impressionDepth == impressions + 3 }
        fullScreenAd()!!.onBackPressed()
        drawer(main, PrimaryId.MENU_SETTINGS_ID)
        (follow(ActionActivity::class.java).currentFragment as PrefsFragment).findPreference<Preference>("EDisableAds")!!.performClick()
        waitFor("rewarded ad", 10) { googleAd(fullScreenAd()?.window?.decorView) != null }
        waitFor("rewarded impression", 10) { DebugConfig.impressionDepth == impressions + 4 }
    }

    // Job 49: with file logging chosen (the developer menu's choice, stored), gs_log.txt holds the
    // app's log lines from the start, and the feedback mail of the database screen attaches it.
    @Test
    fun logFileHoldsTheAppsLinesAndGoesWithTheMail() {
        settings.useLogFile = true
        start()
        GlobalContext.get().get<SongsModel>().getDbState().setError(ErrorCodeException(164))
        idle()
        follow(DbInitActivity::class.java).findViewById<View>(ViewIds.reloadButton).performClick()
        var chooser: Intent? = null
        waitFor("mail") { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        val mail = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val files = mail.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: listOf(mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
        val log = files.first { it.lastPathSegment!!.endsWith("gs_log.txt") }
        val text = app.contentResolver.openInputStream(log)!!.reader().readText()
        assertTrue(text, text.contains("screenShowed"))
    }
}
