/*
 * Drives the app's ad mediation under Robolectric. Each test registers a units list for the app's
 * package as the mediation settings, builds MainActivity and a CAS manager for that package, then
 * loads banner, interstitial or rewarded ads and records their listener callbacks in order.
 * Assertions check which network id filled, the callback order, and per-unit errors read back from
 * MainRegistry's format slots. The last test builds slots and bid sources by hand to check
 * BidHandler's choice of winner and ScreenAd.findCachedAd.
 */
package ru.garrimex.guitarsongs.jobs

import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.BannerListener
import com.cleversolutions.ads.android.BannerView2
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.RewardedAd
import com.cleversolutions.ads.server.MediationSettingsServer
import com.velvovik.adapters.maxParams
import com.velvovik.internal.bidding.BidHandler
import com.velvovik.internal.bidding.source.DirectBidSource
import com.velvovik.internal.content.screen.InterstitialScreenAd
import com.velvovik.internal.content.screen.ScreenAd
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.FormatSlot
import com.velvovik.internal.mediation.MediationAdSlot
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.FullScreenAd
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainExecutor
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.garrimex.guitarsongs.activities.main.MainActivity

/**
 * Ad mediation (job 50): the app's CAS ID is served by the units the mediation server stand-in is
 * given; Google's stand-in fills with its placeholder, the others answer "no fill" or are missing
 * their SDK. The app's CAS network from its start: AdsTest.
 */
@RunWith(RobolectricTestRunner::class)
class MediationTest {

    /**
     * Clears Koin's global context after every test, so no definitions carry over from one test
     * into the next.
     */
    @After
    fun stop() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper's clock by 50 ms and runs the tasks that fall due; tasks delayed
     * further stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Polls done until it holds. The deadline is checked before each round of work, so a condition
     * that already holds returns at once, and a stuck one fails with a message naming what.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        // This is wall-clock time, not the looper's clock, so the 20 seconds bound real running
        // time.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            // The looper's clock moves once the mediation's background thread has done its work,
            // so that its timeouts don't outrun a slow machine.
            MainExecutor.awaitResult(60_000) { null }
            // The looper is idled only after the background wait, so callbacks that the mediation
            // thread posted are run in this same round.
            idle()
            Thread.sleep(5)
            // A load's units hold its flow weakly; the ad's loader must keep it through a collection.
            System.gc()
        }
    }

    /**
     * Builds the JSON for one unit; the key becomes three params with prefixes banner_, inter_ and
     * reward_. For example, unit("Google", 0, 1.0, "AdUnit") gives banner_AdUnit "1", inter_AdUnit
     * "2" and reward_AdUnit "3". Values are pasted in unescaped, so a label or key must not
     * contain quotes.
     */
    private fun unit(label: String, network: Int, cpm: Double, key: String) =
        """{"label":"$label","network":$network,"cpm":$cpm,"params":{"banner_$key":"1","inter_$key":"2","reward_$key":"3"}}"""

    private val google = unit("Google", 0, 1.0, "AdUnit")
    /**
     * Network 9 at cpm 2.0 is priced above network 0 at 1.0, so wherever both are served, network
     * 9 is tried first.
     */
    private val facebook = unit("Facebook", 9, 2.0, "id")

    /** The app with its CAS ID served by the units, and its mediation manager built. */
    private fun start(vararg units: String): MainActivity {
        // Wraps the units as {"units":[u1,u2]}. With no units this gives {"units":[]}. The package
        // name is also the CAS id set on the manager below.
        MediationSettingsServer.register(app.packageName, units.joinToString(",", """{"units":[""", "]}"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var built = false
        // The build listener only flips the flag; waitFor then pumps the looper until it does.
        CAS.buildManager().setCasId(app.packageName).setListener { built = true }.build(main)
        waitFor("the manager") { built }
        return main
    }

    @Test
    fun bannerFillsFromTheNextUnitOfTheWaterfall() {
        val main = start(facebook, google)
        val events = mutableListOf<String>()
        val banner = BannerView2(main, app.packageName)
        banner.adListener = object : BannerListener {
            override fun onAdViewLoaded(view: BannerView2) { events += "loaded" }
            override fun onAdViewFailed(view: BannerView2, error: AdError) { events += "failed $error" }
            override fun onAdViewImpression(view: BannerView2, impression: AdImpression) {
                events += "impression from ${impression.getNetworkId()}"
            }
        }
        // With autoload off, only the explicit load below runs, so the events come from a single
        // load.
        banner.isAutoloadEnabled = false
        (main.window.decorView as ViewGroup).addView(banner)
        banner.load()
        // It waits for two events, the load and the impression.
        waitFor("the impression") { events.size > 1 }
        // Audience Network, priced higher, answered "no fill"; Google's placeholder fills.
        assertEquals(listOf("loaded", "impression from 0"), events)
        // These are the banner format's fallback units; the first one must carry a no-fill error,
        // while the fill came from network 0.
        val units = MainRegistry.findAdapter(app.packageName)!!.slots[AdFormat.BANNER.index]!!.fallback.slotList
        assertEquals(AdError.NO_FILL.code, units.first().lastError!!.code)
        // The filled view sits two levels inside the banner, and its text is "Ad".
        val placeholder = (banner.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        assertEquals("Ad", placeholder.text.toString())
    }

    @Test
    fun interstitialShowsAndIsDismissed() {
        val main = start(google)
        val events = mutableListOf<String>()
        val ad = InterstitialScreenAd(main, app.packageName)
        (ad.adRequest as ScreenAdRequest).screenAdListener = object : com.velvovik.sdk.screen.ScreenAdContentCallback() {
            override fun onAdLoaded(ad: AdContentInfo) { events += "loaded from ${ad.getSourceId()}" }
            override fun onAdShowed(ad: AdContentInfo) { events += "shown" }
            override fun onAdClicked(ad: AdContentInfo) { events += "clicked" }
            override fun onAdDismissed(ad: AdContentInfo) { events += "dismissed" }
        }
        ad.loadAd(main, 0)
        waitFor("the load") { events.isNotEmpty() }
        ad.show(main, false)
        waitFor("the show") { "shown" in events }
        val dialog = ShadowDialog.getLatestDialog()
        // Clicking the first view in the dialog's content produces the "clicked" callback.
        dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        // Dismissal waits until bit value 2 of the tracker's shownFlags is set.
        waitFor("the impression") { ad.tracker!!.shownFlags and 2 == 2 }
        dialog.dismiss()
        waitFor("the dismissal") { "dismissed" in events }
        // The click lands between showing and dismissal.
        assertEquals(listOf("loaded from 0", "shown", "clicked", "dismissed"), events)
    }

    @Test
    fun rewardedAdGrantsItsReward() {
        val main = start(facebook, google)
        val events = mutableListOf<String>()
        val rewarded = RewardedAd(app.packageName)
        rewarded.contentCallback = object : com.cleversolutions.ads.ScreenAdContentCallback() {
            override fun onAdLoaded(ad: AdImpression) { events += "loaded from ${ad.getNetworkId()}" }
            override fun onAdShowed(ad: AdImpression) { events += "shown" }
            override fun onAdDismissed(ad: AdImpression) { events += "dismissed" }
        }
        // Autoload is off so that no second load follows this one.
        rewarded.isAutoloadEnabled = false
        rewarded.load(main)
        waitFor("the load") { rewarded.isLoaded }
        // The reward callback fires before onAdShowed, as the expected list below asserts.
        rewarded.show(main) { events += "rewarded" }
        waitFor("the show") { "shown" in events }
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("the dismissal") { "dismissed" in events }
        assertEquals(listOf("loaded from 0", "rewarded", "shown", "dismissed"), events)
    }

    @Test
    fun aSecondLoadOfAFormatOnTheManagerAnswers() {
        val main = start(google)
        val answers = mutableListOf<String>()
        // Loads run one after another: for n = 0 the test waits for one answer, for n = 1 for two,
        // so the second load starts only after the first has answered.
        repeat(2) { n ->
            val ad = InterstitialScreenAd(main, app.packageName)
            (ad.adRequest as ScreenAdRequest).screenAdListener = object : com.velvovik.sdk.screen.ScreenAdContentCallback() {
                override fun onAdLoaded(ad: AdContentInfo) { answers += "loaded from ${ad.getSourceId()}" }
                override fun onAdFailedToLoad(format: AdFormat, error: AdError) { answers += "failed $error" }
            }
            ad.loadAd(main, 0)
            waitFor("load ${n + 1}") { answers.size > n }
        }
        assertEquals(listOf("loaded from 0", "loaded from 0"), answers)
    }

    @Test
    fun unitWithoutItsSdkIsReportedAndSkipped() {
        // Network 3, at cpm 3.0, is priced above network 0, yet the rewarded ad must fill from 0.
        val main = start(unit("Chartboost", 3, 3.0, "id"), google)
        var from = -1
        val rewarded = RewardedAd(app.packageName)
        rewarded.contentCallback = object : com.cleversolutions.ads.ScreenAdContentCallback() {
            override fun onAdLoaded(ad: AdImpression) { from = ad.getNetworkId() }
        }
        rewarded.load(main)
        waitFor("the load") { from >= 0 }
        assertEquals(0, from)
        // Asks for network 3's adapter again; its config keeps the init error that made the unit
        // be skipped.
        assertEquals("SDK Not Found", NetworkSource.forNetwork(3).obtainAdapter(false)!!.config.initError!!.message)
    }

    @Test
    fun everyNetworkIsTriedThroughItsAdapterBeforeGoogleFills() {
        // Each network's unit priced above Google's, under the key its unit id is read from.
        val names = mapOf(
            1 to "VungleAdapter", 3 to "ChartboostAdapter", 4 to "UnityAdapter", 5 to "AppLovinAdapter",
            9 to "FacebookAdapter", 10 to "InMobiAdapter", 11 to "ExchangeAdapter", 14 to "IronSourceAdapter",
            16 to "HyprMXAdapter", 19 to "BigoAdapter", 20 to "OguryAdapter", 23 to "MintegralAdapter",
            24 to "PangleAdapter", 25 to "YsoNetworkAdapter"
        )
        // Networks 1, 4 and 10 read their unit id from PlacementID and network 5 from zoneID;
        // every other network uses "id".
        val keys = mapOf(1 to "PlacementID", 4 to "PlacementID", 10 to "PlacementID", 5 to "zoneID")
        // Prices follow the map's insertion order: network 1 gets 20.0 and network 25, the
        // fourteenth, gets 7.0. All of them sit above network 0's 1.0.
        val units = names.keys.mapIndexed { i, id -> unit("Unit$id", id, 20.0 - i, keys[id] ?: "id") }
        val main = start(*units.toTypedArray(), google)

        var bannerFrom = -1
        val banner = BannerView2(main, app.packageName)
        banner.adListener = object : BannerListener {
            override fun onAdViewImpression(view: BannerView2, impression: AdImpression) {
                bannerFrom = impression.getNetworkId()
            }
        }
        banner.isAutoloadEnabled = false
        (main.window.decorView as ViewGroup).addView(banner)
        banner.load()
        var rewardedFrom = -1
        val rewarded = RewardedAd(app.packageName)
        rewarded.contentCallback = object : com.cleversolutions.ads.ScreenAdContentCallback() {
            override fun onAdLoaded(ad: AdImpression) { rewardedFrom = ad.getNetworkId() }
        }
        rewarded.isAutoloadEnabled = false
        rewarded.load(main)
        // The banner and rewarded loads run at the same time, and the wait ends when both have
        // reported.
        waitFor("both ads") { bannerFrom >= 0 && rewardedFrom >= 0 }
        assertEquals(0, bannerFrom)
        assertEquals(0, rewardedFrom)

        // Every unit was tried: its network's adapter was created and initialised and its stand-in
        // answered "no fill" to a format it serves; Chartboost's SDK is not linked.
        val slots = MainRegistry.findAdapter(app.packageName)!!.slots
        // Joins the banner and rewarded fallback units and groups their last error codes by
        // network. Each network therefore holds two codes, one per format, and null is kept where
        // a unit had none.
        val errors = listOf(AdFormat.BANNER, AdFormat.REWARDED).flatMap { slots[it.index]!!.fallback.slotList }
            .groupBy({ it.networkId }, { it.lastError?.code })
        val results = names.keys.associateWith { id ->
            val adapter = NetworkSource.forNetwork(id).obtainAdapter(false)!!
            val noFill = AdError.NO_FILL.code in errors[id].orEmpty()
            // The result is the adapter's class name plus its init error if it has one. Otherwise
            // it is "no fill" if either format saw NO_FILL, and failing both, the raw codes, so a
            // mismatch shows up in the diff.
            adapter.javaClass.simpleName + ": " + (adapter.config.initError?.message ?: if (noFill) "no fill" else errors[id])
        }
        // Every network is expected to report "no fill" except network 3, whose SDK is not linked.
        val expected = names.mapValues { (id, name) -> "$name: " + if (id == 3) "SDK Not Found" else "no fill" }
        assertEquals(expected, results)
    }

    @Test
    fun casInsideMaxLoadsThroughTheManagersOtherUnits() {
        // The manager hands the app's interstitial to its core unit, LevelPlay; MAX, with CAS in its
        // waterfall, then loads through the CAS adapter it creates, which loads through that
        // manager's other units while garbage is collected.
        val main = start(unit("Core", 14, 0.0, "id"), facebook, google)
        var appAnswered = false
        val ad = InterstitialScreenAd(main, app.packageName)
        (ad.adRequest as ScreenAdRequest).screenAdListener = object : com.velvovik.sdk.screen.ScreenAdContentCallback() {
            override fun onAdLoaded(ad: AdContentInfo) { appAnswered = true }
            override fun onAdFailedToLoad(format: AdFormat, error: AdError) { appAnswered = true }
        }
        ad.loadAd(main, 0)
        // A failed load also counts as an answer; only its arrival is needed before the bridge
        // adapter loads.
        waitFor("the app's interstitial") { appAnswered }
        var answer = ""
        val adapter = CASBridgeMediationAdapter(main)
        adapter.loadInterstitialAd(maxParams(MaxAdFormat.INTERSTITIAL), main, object : MaxInterstitialAdapterListener {
            override fun onInterstitialAdLoaded(extraInfo: Bundle?) { answer = "loaded" }
            // Code and message are kept in the answer so that a failure shows them in the
            // assertion below.
            override fun onInterstitialAdLoadFailed(error: MaxAdapterError) { answer = "failed ${error.code} ${error.message}" }
            override fun onInterstitialAdDisplayed(extraInfo: Bundle?) {}
            override fun onInterstitialAdDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {}
            override fun onInterstitialAdClicked() {}
            override fun onInterstitialAdHidden() {}
        })
        waitFor("MAX's interstitial") { answer.isNotEmpty() }
        assertEquals("loaded", answer)
        // The bridge's active ad must come from network 0.
        assertEquals(0, adapter.activeAd!!.sourceId)
    }

    /** A full-screen ad that only is, as a unit's loaded ad. */
    private class LoadedAd : MediationAd(), FullScreenAd {
        override fun show(listener: MediationListener) {}
    }

    /**
     * Builds a network 0 interstitial slot at the given price, with state 2. With loaded = false
     * it has no currentAd.
     */
    private fun slot(price: Double, loaded: Boolean = true) =
        MediationAdSlot(MediationEntry("unit", NetworkSource.forNetwork(0)), ScreenAdRequest(AdFormat.INTERSTITIAL, "rules")).apply {
            setPrice(price)
            state = 2
            if (loaded) currentAd = LoadedAd()
        }

    @Test
    fun bidsAreOrderedByPrice() {
        val config = NetworkSource.forNetwork(0).obtainAdapter(true)!!.config
        // The four bids carry prices 1.0, 2.0, 2.0 and 0.5, each with a bid response and state 2.
        val bids = listOf(1.0, 2.0, 2.0, 0.5).map { price ->
            DirectBidSource(MediationEntry("Bid", NetworkSource.forNetwork(0)), ScreenAdRequest(AdFormat.INTERSTITIAL, "rules"), config).apply {
                request.bidPrice = price
                request.bidResponse = "bid"
                state = 2
            }
        }
        val handler = BidHandler(bids.toTypedArray(), 0)
        // Of two equal best bids the later wins; it clears at the highest price among the others.
        val best = handler.findBest()
        assertSame(bids[2], best)
        // The slot's 0.8 does not lower the winner's price, which stays 2.0.
        handler.onWinnerSelected(best!!, slot(0.8))
        assertEquals(2.0, bids[2].price, 0.0)

        // A cached full-screen ad: the best bidding one, unless a waterfall one is priced above it.
        for ((fallbackPrice, fallbackWins) in listOf(2.0 to false, 2.5 to true)) {
            val bidding = slot(2.0)
            val fallback = slot(fallbackPrice)
            val cache = FormatSlot()
            // The 3.0 slot has no loaded ad, so the bidding pick is the 2.0 slot despite the
            // higher price beside it.
            cache.bidding.slotList += listOf(slot(1.0), bidding, slot(3.0, loaded = false))
            cache.fallback.slotList += fallback
            val expected = (if (fallbackWins) fallback else bidding).currentAd
            assertSame(expected, ScreenAd.findCachedAd(cache))
        }
    }
}
