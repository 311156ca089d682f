/*
 * Runs one HTTP bid for a network, from signal collection to the win or loss notice. loadBid
 * resets the unit and either reuses cached signals or asks the adapter for them. onSignalCollected
 * then starts fetchBid on a background thread, which posts the subclass's request body to the
 * endpoint. handleResponse turns the JSON reply into a MediationBid, checks its price, id and
 * currency, sets a five-minute expiry and reports the load. onWon and onLoss send the bid's notice
 * URLs and then call release, which clears currentBid, auctionId, signalData and the request's bid
 * fields shared by all of these steps.
 */
package com.velvovik.internal.bidding

import android.util.Log

import com.velvovik.internal.BidResponseParser
import com.velvovik.internal.ErrorText
import com.velvovik.internal.bidding.source.DirectBidSource
import com.velvovik.internal.content.ContentLoadException
import com.velvovik.internal.content.AdRequest2
import com.velvovik.internal.http.HttpSource
import com.velvovik.internal.http.NoticeTask
import com.velvovik.internal.main.MainRegistry
import com.velvovik.internal.mediation.MediationEntry
import com.velvovik.internal.mediation.NetworkSource
import com.velvovik.internal.services.CasServices
import com.velvovik.internal.services.DebugConfig
import com.velvovik.mediation.api.MediationSettings
import com.velvovik.mediation.api.SignalCallback
import com.velvovik.mediation.bidding.MediationBid
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationRequest
import com.velvovik.sdk.base.MainExecutor
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLException

import kotlin.math.floor

import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http2.ConnectionShutdownException

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal abstract class HttpBidAd(
    data: MediationEntry,
    request: AdRequest2,
    @JvmField val endpoint: String
) : BidAdBase(data, request), SignalCallback {

    /**
     * Set only after a reply parses into a bid; onLoss and the notice steps in onWon do nothing
     * while it is null.
     */
    @JvmField
    var currentBid: MediationBid? = null
    @JvmField
    var auctionId: String = ""
    /**
     * Kept between loads only for reuse when the network setting cache_signals is 1; otherwise it
     * is cleared before a new collection.
     */
    @JvmField
    var signalData = ""

    final override fun loadBid(mainRequest: AdRequest2, auctionId: String, floorPrice: Double) {
        // The previous adapter and bid are cleared first, so results from an earlier round cannot
        // leak into this one.
        request.adapter = null
        currentBid = null
        state = 10
        if (endpoint.isEmpty()) {
            onAdFailed(request, AdStatus(10, "Endpoint not set"))
            return
        }
        // The floor is stored as the request's bid price, which getBidFloor later truncates to
        // cents, for example 1.237 becomes 1.23.
        request.bidPrice = floorPrice
        this.auctionId = auctionId
        request.bindAd(mainRequest)
        if (isBidTrackingEnabled()) {
            MainRegistry.adapterFor(request.casId).createEvent(17)?.run {
                bindRequest(this@HttpBidAd.request)
                run()
            }
        }
        val signal = signalData
        // A cached signal skips adapter initialisation and goes straight to onSignalCollected.
        if (signal.isNotEmpty()
            && data.network.getSettings().getIntParameter("cache_signals", 0) == 1
        ) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", logTag + ": Apply signal data from cache")
            }
            onSignalCollected(signal)
        } else {
            signalData = ""
            // The callback must be set before initAdapter, so the adapter's result reaches
            // onSignalCollected or onSignalFailed.
            request.setSignalCallback(this)
            request.initAdapter()
        }
    }

    /**
     * Connectivity failures all become AdStatus.NO_CONNECTION. SSL and no-route errors report only the
     * class name. Non-IO throwables, such as a JSON parse error or a bad cast in handleResponse,
     * are wrapped in ContentLoadException.
     */
    fun handleError(error: Throwable) {
        if (DebugConfig.isNetworkLogEnabled() && error is IOException && AdsDebugConfig.settings.debugMode) {
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                logTag + ": (D) Network error" + ErrorText.format(error, StringBuilder(": "))
            )
        }

        // The specific IOException subclasses come before the general IOException branch so they
        // get their own status. Socket timeouts are InterruptedIOException subclasses, so they
        // count as no connection.
        val details = when (error) {
            is UnknownHostException,
            is ConnectException,
            is ConnectionShutdownException,
            is InterruptedIOException,
            is TimeoutException -> AdStatus.NO_CONNECTION

            is SSLException, is NoRouteToHostException -> AdStatus(0, error.javaClass.simpleName)
            is IOException -> AdStatus(0, error.toString())
            else -> ContentLoadException("Fetch bid failed", error)
        }
        request.onError(details)
    }

    open fun handleResponse(response: Response) {
        try {
            // The body is read before the status checks so a non-200 error message can include it.
            val readBody = HttpSource.readBody(response)
            val code = response.code
            if (code == 204) {
                request.onError(AdStatus.NO_FILL)
                return
            }
            if (code != 200) {
                // A 4xx code gives error code 10 and any other code gives 0: a 404 yields
                // AdStatus(10, "Invalid Bid request 404 …") and a 500 yields code 0.
                val error = if (code in 400..499) 10 else 0
                request.onError(AdStatus(error, "Invalid Bid request $code $readBody"))
                return
            }

            if (readBody.isNullOrEmpty()) {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        logTag + ": Bid Response with empty json body"
                    )
                }
                request.onError(AdStatus.NO_FILL)
                return
            }
            if (MediationSettings.shared.isResponseLogEnabled()) {
                // Long bodies are split for logging, so an 8000-character reply prints as three
                // lines of 3500, 3500 and 1000 characters.
                for (message in readBody.chunked(3500)) {
                    if (AdsDebugConfig.settings.debugMode) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            "$logTag: (D) Response: $message"
                        )
                    }
                }
            }
            // A top-level array or other non-object throws here; the catch below hands it to
            // handleError, which wraps it in ContentLoadException.
            val json = JSONTokener(readBody).nextValue() as JSONObject
            val bid = BidResponseParser.parseBid(json, auctionId)
            if (bid == null) {
                request.onError(AdStatus(0, BidResponseParser.parseError(json)))
                return
            }
            currentBid = bid
            val price = bid.getPrice()
            // A price below 0.001 is replaced by 1.0 in test mode and otherwise fails with reason
            // 9.
            request.bidPrice = price
            if (price < 0.001) {
                if (DebugConfig.isTestModeEnabled()) request.bidPrice = 1.0
                else {
                    failBid(FAIL_REASON_NO_PRICE)
                    return
                }
            }
            // The response holds the bid id from resolveBidId; with the default extractBidId an
            // empty id gives null and the bid fails with reason 7.
            request.bidResponse = resolveBidId(bid, readBody)
            if (getBidResponse().isNullOrEmpty()) {
                failBid(FAIL_REASON_NO_CREATIVE)
            } else if (bid.getCurrency().isEmpty() || bid.getCurrency() == "USD") {
                // The bid stays usable for five minutes, 300000 ms, from this moment.
                expireTime = System.currentTimeMillis() + EXPIRE_TIME
                request.onAdLoaded(null, this)
            } else failBid(FAIL_REASON_NO_CURRENCY)
        } catch (t: Throwable) {
            handleError(t)
        }
    }

    @Throws(JSONException::class)
    abstract fun getRequestBody(): String
    fun onNoticeReason(reason: Int) = Unit

    /**
     * Left empty so custom values are not forwarded to currentAd as the base class does.
     */
    override fun setCustomValue(value: String?) {
    }

    /**
     * The adapter may call this on any thread, so the HTTP fetch is moved to a background thread;
     * the callback is set first so load results come back to this unit.
     */
    override fun onSignalCollected(signals: String) {
        this.signalData = signals
        request.setCallback(this)
        request.loadStartTime = System.currentTimeMillis()
        MainExecutor.runInBackground { fetchBid(this) }
    }

    final override fun onSignalFailed(error: AdStatus) {
        // Only errors with code 0 can fall back to an empty signal. The empty_signals setting
        // decides, and it defaults to 1 for networks 15 and 25 and 0 for the rest, so network 15
        // with no setting continues with "".
        if (error.code == 0) {
            val config = data.network.getSettings()
            val networkId = data.network.networkId
            val emptySignal = config.getIntParameter(
                "empty_signals",
                if (networkId == 15 || networkId == 25) 1 else 0
            )
            if (emptySignal == 1) {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        "$logTag: Apply empty signal data"
                    )
                }
                onSignalCollected("")
                return
            }
        }
        onAdFailed(request, error)
    }

    /**
     * DirectBidSource subclasses report false; the value is passed to HttpSource.attachBody when
     * the request is built.
     */
    override fun isStandardSource() = this !is DirectBidSource

    /**
     * A bid counts as expired when there is no response, no expiry was set, or the expiry time has
     * passed.
     */
    final override fun isExpired(): Boolean {
        return getBidResponse() == null
                || expireTime == 0L || expireTime < System.currentTimeMillis()
    }

    final override fun isAdReady(): Boolean {
        // A bid still in progress or without a response is never ready.
        if (getBidResponse() == null || isInProgress) return false
        if (expireTime == 0L || expireTime > System.currentTimeMillis()) return true
        // Once the expiry has passed, the listener hears about it and a loss with reason 2 is
        // sent, which releases the bid, so later calls return false early. A listener exception is
        // only logged, so the loss notice still goes out.
        try {
            getListener()?.onAdExpiration(this)
        } catch (broken: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag: Expire" + ErrorText.format(broken, StringBuilder(": "))
            )
        }
        onLoss(2, 0.0, 33)
        return false
    }

    override fun onWon(request: MediationRequest, myPrice: Double, winNetworkId: Int) {
        // Sends the win notice and attaches the billing request to the winning request
        if (price < myPrice) {
            price = myPrice
            winnerNetworkId = winNetworkId
        }
        state = 10
        if (price < 0.0001) price = this.request.bidPrice * 0.8
        val debug = AdsDebugConfig.settings
        if (debug.debugMode) Log.println(
            Log.DEBUG,
            "CAS.AI",
            logTag + ": Won notice " + "\$" + CasServices.priceFormat.format(this.request.bidPrice)
                    + ", clearing price " + "\$" + CasServices.priceFormat.format(price)
                    + " from " + NetworkSource.forNetwork(winnerNetworkId).name
        )

        val bid = currentBid
        if (bid != null) {
            bid.getWinUrl(price)?.let {
                // The win notice is sent immediately, while the billing notice is only attached to
                // the winning request with a 2000 delay for that request to trigger later.
                NoticeTask(buildRequest(it).build(), this, 0).run()
            }
            val billingUrl = bid.getBillingUrl(price)
            if (billingUrl != null) {
                if (debug.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        logTag + ": " + "Create billing url: $billingUrl"
                    )
                }
                request.setParameter(
                    "cas_bid_bill",
                    NoticeTask(buildRequest(billingUrl).build(), this, 2000)
                )
            }
            request.setParameter("cas_bid_crid", getCreativeId())
            val response = getBidResponse()
            // The winning request's response is rewritten from this unit's bid price and the
            // winning price.
            if (response != null) (request as AdRequest2).bidResponse =
                bid.formatResponse(response, this.request.bidPrice, myPrice, "")
        }

        if (isBidTrackingEnabled()) {
            MainRegistry.adapterFor(this.request.casId).createEvent(19)?.run {
                bindRequest(this@HttpBidAd.request)
                MainExecutor.submit(this)
            }
        }

        (request as AdRequest2).run {
            // The winning request takes this unit's entry, its timeout is replaced by a 50000
            // delayed post, and it starts its own adapter. release comes last because it clears
            // currentBid and the bid response used above.
            unit = this@HttpBidAd.data
            cancelTimeout()
            MainExecutor.postDelayed(50000, this)
        }
        (request as AdRequest2).initAdapter()
        release()
    }

    override fun onLoss(reason: Int, externalWinPrice: Double, extNetworkId: Int) {
        // Without a parsed bid no loss notice is sent. Because release clears currentBid, a second
        // loss call for the same bid also sends nothing.
        val bid = currentBid ?: return
        if (isInProgress) {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    logTag + ": Operation Notice Loss not applied"
                )
            }
            return
        }
        if (AdsDebugConfig.settings.debugMode) {
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                logTag + ": Loss notice reason " + reason
                        + ", won " + NetworkSource.forNetwork(extNetworkId).name + ":"
                        + "\$" + CasServices.priceFormat.format(externalWinPrice)
            )
        }
        // Sends loss notice
        bid.getLossUrl(reason, externalWinPrice)?.let {
            NoticeTask(buildRequest(it).build(), this, 0).run()
        }

        if (isBidTrackingEnabled()) {
            MainRegistry.adapterFor(request.casId).createEvent(20)?.run {
                bindRequest(this@HttpBidAd.request)
                MainExecutor.submit(this)
            }
        }
        release()
    }

    override fun getCreativeId(): String? {
        return currentBid?.getCreativeId()
    }

    final override fun getRevenuePrecision(): Int = 1

    final override fun onAdLoaded(request: AdRequest2, ad: MediationAd) {
        // When tracking is on, an event is sent with the request's elapsed time as latency before
        // the load is passed on; currentAd is cleared afterwards.
        if (isBidTrackingEnabled()) MainRegistry.adapterFor(this.request.casId).createEvent(
            18
        )?.run {
            bindRequest(this@HttpBidAd.request)
            val latency = this@HttpBidAd.request.elapsedTime
            params.run {
                name("latency")
                value(latency)
            }
            MainExecutor.submit(this)
        }

        super.onAdLoaded(request, ad)
        currentAd = null
    }

    final override fun release() {
        // This resets every per-bid field, so getBidResponse returns null and isAdReady is false
        // until the next successful bid.
        expireTime = 0
        auctionId = ""
        signalData = ""
        currentBid = null
        request.bidResponse = null
        request.bidPrice = 0.0
        super.release()
    }

    open fun extractBidId(bid: MediationBid): String? {
        val id = bid.getId()
        return id.ifEmpty { null }
    }

    /**
     * Hook for subclasses that take the id from the raw body; the default uses only the parsed
     * bid.
     */
    open fun resolveBidId(bid: MediationBid, body: String): String? {
        return extractBidId(bid)
    }

    open fun buildRequest(url: String): Request.Builder {
        val builder = Request.Builder()
            .url(url)
            .header(
                "User-Agent",
                "CAS/4.5 (+https://adsdk.example/mediation)"
            )
        // The device user agent and country code headers are added only when they are known.
        DebugConfig.deviceInfo.userAgent?.let {
            builder.addHeader("X-Device-User-Agent", it)
        }
        DebugConfig.regionInfo.countryCode?.let {
            builder.addHeader("X-Country-Code", it)
        }
        return builder
    }

    fun getBidFloor(): Double {
        // A configured bid_floor is in cents, so 150 gives 1.5. Otherwise the stored bid price is
        // truncated to cents, so 0.4567 gives 0.45. A price of 0.01 or less gives 0.01, or 0.0 in
        // test mode.
        val configBid = request.adapter?.config?.getIntParameter("bid_floor", -1)
        if (configBid != null && configBid >= 0) return configBid.toDouble() / 100.0
        val bidPrice = request.bidPrice
        if (bidPrice > 0.01) return floor(bidPrice * 100).toDouble() / 100.0
        return if (DebugConfig.isTestModeEnabled()) 0.0 else 0.01
    }

    fun isBidTrackingEnabled() =
        (request.adapter?.config?.getIntParameter("bid_track", 0) ?: 0) > 0

    companion object {
        private const val EXPIRE_TIME = 5 * 60000L

        private const val FAIL_REASON_NO_PRICE = 9
        private const val FAIL_REASON_NO_CREATIVE = 7
        private const val FAIL_REASON_NO_CURRENCY = 10

        @JvmStatic
        fun fetchBid(bid: HttpBidAd) {
            try {
                if (AdsDebugConfig.settings.debugMode) {
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        bid.logTag + ": Fetch bid"
                    )
                }
                val requestBody = bid.getRequestBody()
                val uriRequest = bid.buildRequest(bid.endpoint)
                HttpSource.attachBody(uriRequest, requestBody, bid.isStandardSource())
                bid.handleResponse(HttpSource.execute(uriRequest, bid))
            } catch (t: Throwable) {
                bid.handleError(t)
            }
        }
    }
}
