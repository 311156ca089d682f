/*
 * Implements the billing manager on top of the app's own billing server over HTTP, handling
 * product details, user purchases and invoice creation. Each request carries a random sequence
 * number, and the reply is accepted only if the checksum computed over its decoded bytes equals
 * that number. connectWithRetry drives setup: it loads products once, then purchases, retrying
 * with doubling delays. If retries run out or the network monitor reports no connection, it falls
 * back to the cached state. Every state change goes through updateState, which notifies the
 * observer, and purchases go through createInvoice and then the payment page opened by
 * hashVerifier.
 */
package ru.garrimex.guitarsongs.billing

import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.garrimex.guitarsongs.billingserver.PaymentProvider
import ru.garrimex.guitarsongs.billingserver.Product2
import ru.garrimex.guitarsongs.billingserver.ServerInvoice
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.analytics.AnalyticsLogger
import ru.garrimex.guitarsongs.core.analytics.logWarning
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.billing.ProductInfo2
import ru.garrimex.guitarsongs.core.billingUrl
import ru.garrimex.guitarsongs.core.bundle.Bundleable
import ru.garrimex.guitarsongs.core.bundle.IntentBundle
import ru.garrimex.guitarsongs.core.entities.enums.BillingServer
import ru.garrimex.guitarsongs.core.entities.enums.PurchaseFeature
import ru.garrimex.guitarsongs.core.error.ErrorCodeException
import ru.garrimex.guitarsongs.core.error.errorCodeOf
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.logger.info
import ru.garrimex.guitarsongs.core.model.CallFactory
import ru.garrimex.guitarsongs.core.model.HttpClientParam
import ru.garrimex.guitarsongs.core.model.PolicyType
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.guitarsongs.core.utils.Localizer

import ru.garrimex.guitarsongs.core.utils.formatHundredths
import ru.garrimex.platform.AppDispatchers
import ru.garrimex.platform.NetworkMonitor
import ru.garrimex.platform.Sha256Encoder
import ru.garrimex.platform.TextCodec

class ServerBillingHandler(
    private val gsContext: DeviceEnvironment,
    private val httpClient: CallFactory,
    private val networkMonitor: NetworkMonitor,
    private val localizer: Localizer,
    private val appPreferences: Settings,
    private val analytics: AnalyticsLogger,
    private val sha256Encoder: Sha256Encoder,
    private val base64Coder: TextCodec,
    private val servResponseCryptor: Cipher,
    private val resultCache: ProductStateStore,
    private val observer: PurchaseListener
) : BillingManager, CoroutineScope {
    /**
     * Coroutines started by launch run in this main-thread scope, so state updates and observer
     * callbacks happen there, while network calls switch to the IO dispatcher.
     */
    private val scope = MainScope()
    private val logger = analytics.logger
    /**
     * Opens the payment page for an invoice and recognises the success URL that comes back in
     * restoreState.
     */
    private val hashVerifier: RobokassaPaymentLauncher = RobokassaPaymentLauncher(sha256Encoder, logger)
    /**
     * Filled only by parseProducts and read by getProductDetails, isProductAvailable and
     * launchPurchase; while it is empty, connectWithRetry keeps requesting product details.
     */
    private val products = mutableMapOf<BillingProduct, Product2>()
    private val sequenceRandom = SecureRandom()

    override val coroutineContext
        get() = scope.coroutineContext

    // Transient runs in-memory
    override var state: BillingManager.BillingState = BillingManager.BillingState.Uninitialized
        private set

    override fun onScreenAttached(screen: NamedItem) {
    }

    override fun startBillingSetup(screen: NamedItem) {
        // The state is set before the coroutine starts, so observers see Initializing before any
        // Ready or Unavailable from connectWithRetry.
        updateState(BillingManager.BillingState.Initializing)
        launch {
            connectWithRetry()
        }
    }

    override fun getProduct(product: BillingProduct): PolicyType? {
        // Returns the same policy for every product, including ones the server never listed.
        return PolicyType.MyServerOffer
    }

    override fun getProductDetails(product: BillingProduct): ProductInfo2? {
        // Products the server did not return, or whose ids are not in productIds, have no details.
        val s = products[product] ?: return null

        return ProductInfo2(
            product,
            s.title,
            s.description,
            "${s.price.formatHundredths()} \u0440."
        )
    }

    override fun isProductAvailable(product: BillingProduct): Boolean {
        return (products[product] != null)
    }

    override fun toString(): String {
        return "servbs"
    }

    /**
     * Never rethrows: every failure, including error 995 from loadPurchases and the 997 thrown
     * below, is caught at the end and turned into an Unavailable state.
     */
    private suspend fun connectWithRetry() {
        info(logger, "servbs BH::ri start")
        try {
            // Last saved state from cache, if any
            val savedState = resultCache.getState(BillingServer.GsBillingServer)
            debug(logger, "servbs BH::ri cached state = $savedState")

            // Try to set up
            var exponentialBackoffDelay: Long = 1_000 // 1 sec

            // Start try-fallback loop
            while (true) {
                var error: Exception? = null

                // Once products are loaded they are kept, so later rounds retry only the purchase
                // request.
                if (products.isEmpty()) {
                    error = loadProductDetails()
                    debug(logger, "servbs BH::ri qpd error = $error")

                }

                if (error == null) {
                    error = loadPurchases()
                    debug(logger, "servbs BH::ri qup error = $error")
                }

                // All requests are done successfully
                if (error == null) return

                // If there is no cache and no simple connection -- throw the error
                if (exponentialBackoffDelay >= 20_000 || networkMonitor.connected == false) {
                    if (savedState != null) {
                        // The cached state stands in for the live result, and the observer is told
                        // about it as about any other state.
                        updateState(savedState)
                        return
                    } else {
                        // The last request error is kept as the cause; the catch below turns it
                        // into Unavailable.
                        throw ErrorCodeException(997, error)
                    }
                } else {
                    delay(exponentialBackoffDelay)
                    exponentialBackoffDelay *= 2
                }
            }
        } catch (ex: Exception) {
            analytics.logWarning("servbs BH", "error=$ex")
            errorWithThrowable(logger, "servbs BH::ri exception", ex)
            updateState(BillingManager.BillingState.Unavailable(ex))
        }
    }

    /**
     * Returns the purchased products for the hashed user id. Errors: 995 for no user, 1000 plus
     * the HTTP status (404 gives 1404), 47 for a missing body and 46 for a checksum mismatch.
     */
    private suspend fun requestUserPurchases(): Set<BillingProduct> {
        val uid = getHashedUserId()
        // Checked before any network call, so an anonymous user never reaches the server.
        if (uid.isEmpty()) {
            // The servers does not support anonymous purchases
            throw ErrorCodeException(995)
        }

        val sequence = generateSequence()
        val params = listOf(
            HttpClientParam("s", sequence.toString()),
            HttpClientParam("di", appPreferences.userGuid),
            HttpClientParam("ug", appPreferences.userDbGuid),
            HttpClientParam("ehh0", uid)
        )

        val url = gsContext.billingUrl("get_user_purchases", appPreferences.billingServerUrl)
        val call = httpClient.create(url, params)

        try {
            val response = withContext(AppDispatchers.ioDispatcher) {
                call.execute()
            }

            if (!response.isSuccessful) {
                throw ErrorCodeException(1000 + response.code)
            }
            // An empty but non-null body still goes on to decoding.
            val responseString = response.body()?.string()
            if (responseString != null) {
                // No exception on conversion between chars and bytes if only ascii used
                val decoded = base64Coder.decode3(responseString)
                val sequenceCheck = servResponseCryptor.computeChecksum(decoded)
                // The checksum must equal the sequence sent in parameter s; a mismatch rejects the
                // reply before any purchases are parsed.
                if (sequenceCheck != sequence) {
                    // Hack attempt detected!!!
                    throw ErrorCodeException(46)
                }
                val resultString = servResponseCryptor.toBase64(decoded)

                return parsePurchases(resultString)
            } else {
                throw ErrorCodeException(47)
            }
        } catch (ex: Exception) {
            errorWithThrowable(logger, "servbs BH:qp error", ex)
            // Rethrown after logging so that loadPurchases can decide whether the error is worth a
            // retry.
            throw ex
        }
    }

    /**
     * Returns null on success, or the error for connectWithRetry to retry on, except for error
     * 995, which is thrown so the retry loop ends.
     */
    private suspend fun loadPurchases(): Exception? {
        try {
            val purchases = requestUserPurchases()

            // On the server every state is Ready with the Dropbox feature; only the set of
            // purchases varies.
            val readyState = BillingManager.BillingState.Ready(false, purchases, setOf(PurchaseFeature.Dropbox))
            // Save state
            resultCache.saveState(BillingServer.GsBillingServer, readyState)
            updateState(readyState)
        } catch (e: Exception) {
            // Anonymous user: retrying makes no sense
            if (e.errorCodeOf() == 995) {
                throw e
            } else {
                return e
            }
        }

        return null // Success
    }

    private fun updateState(newState: BillingManager.BillingState) {
        // The field is assigned before the observer runs, so an observer that reads state sees the
        // new value.
        state = newState
        observer.onPurchaseUpdated(this, newState)
    }

    /**
     * Creates an invoice on the server
     *
     * @param pid Product ID to create invoice for
     * @return Invoice with the payment provider and the payment page URL
     */
    @Throws(ErrorCodeException::class)
    private suspend fun createInvoice(pid: String): ServerInvoice {
        // Unlike requestUserPurchases, an empty id is not rejected here; launchPurchase checks the
        // email before calling this.
        val uid = getHashedUserId()

        val sequence = generateSequence()
        val params = listOf(
            HttpClientParam("s", sequence.toString()),
            HttpClientParam("di", appPreferences.userGuid),
            HttpClientParam("ug", appPreferences.userDbGuid),
            HttpClientParam("ehh0", uid),
            HttpClientParam("i", pid)
        )

        val url = gsContext.billingUrl("create_invoice", appPreferences.billingServerUrl)

        val call = httpClient.create(url, params)

        try {
            val response = withContext(AppDispatchers.ioDispatcher) {
                call.execute()
            }

            if (!response.isSuccessful) {
                error(logger, "servbs Failed to create invoice: HTTP ${response.code}")
                throw ErrorCodeException(181)
            }

            val responseString = response.body()?.string()
            if (responseString.isNullOrEmpty()) {
                error(logger, "servbs Empty response from create_invoice")
                throw ErrorCodeException(182)
            }

            // Decode and verify response
            val decoded = base64Coder.decode3(responseString)
            val sequenceCheck = servResponseCryptor.computeChecksum(decoded)
            // A mismatch gives code 183 and skips parsing of the reply.
            if (sequenceCheck != sequence) {
                // Hack attempt detected!!!
                error(logger, "servbs Invalid sequence in create_invoice response")
                throw ErrorCodeException(183)
            }

            val resultString = servResponseCryptor.toBase64(decoded)

            // Parse response: "OK:provider:url"
            if (resultString.startsWith("OK")) {
                // Error 48 passes unchanged through the first catch below, and launchPurchase
                // handles it by reconnecting.
                if (!resultString.contains(':')) throw ErrorCodeException(48)
                // For "OK:3:payurl" the parts are "OK", "3" and "payurl", giving provider id 3 and
                // the page URL "payurl".
                val parts = resultString.split(":")
                val providerId = parts[1]
                val paymentUrl = parts[2]
                debug(logger, "servbs Created invoice ($providerId): $paymentUrl")
                return ServerInvoice(PaymentProvider.findById(providerId.toInt())!!, paymentUrl)
            } else {
                error(logger, "servbs Failed to create invoice: $resultString")
                throw ErrorCodeException(184)
            }
        } catch (ex: ErrorCodeException) {
            // Error codes set above keep their own value instead of being wrapped into 185.
            throw ex
        } catch (ex: Exception) {
            errorWithThrowable(logger, "servbs Exception creating invoice", ex)
            // Any other failure, such as a provider id that is not a number, is wrapped with code
            // 185 and keeps the cause.
            throw ErrorCodeException(185, ex)
        }
    }

    override fun launchPurchase(screen: NamedItem, product: BillingProduct) {
        // The raw email is checked here and later passed unhashed to the payment page, while
        // createInvoice sends its SHA-256 hash.
        val uid = appPreferences.emailForSync
        if (uid.isEmpty()) {
            observer.onServiceError(product, 995, localizer.getLoginRequiredMessage())
            return
        }

        launch {
            try {
                // A product missing from the map, for example one requested before product details
                // loaded, fails here and is reported with code 41.
                val pid = products[product]
                    ?: throw IllegalStateException("Unknown product $product")

                val serverInvoice = createInvoice(pid.productId)

                hashVerifier.openPaymentPage(
                    screen,
                    serverInvoice,
                    pid,
                    uid,
                    appPreferences.userGuid
                )

            } catch (ex: Exception) {
                errorWithThrowable(logger, "servbs Failed to open payment", ex)
                // Error 48 triggers a fresh connectWithRetry so an already made purchase is picked
                // up, then reports code 44 with an empty message. All other errors report code 41.
                if (ex.errorCodeOf() != 48) {
                    observer.onServiceError(
                        product,
                        41,
                        ex.message ?: "Failed to initiate payment"
                    )
                } else {
                    // Suspends until the whole retry cycle ends, so the 44 report comes after the
                    // new state has been published.
                    connectWithRetry() // purchase will be checked when valid
                    observer.onServiceError(product, 44, "")
                }
            }
        }
    }

    override fun restoreState(data: Bundleable) {
        // The argument must be an IntentBundle; its intent's data URI is what is checked against
        // the success URL.
        val data = (data as IntentBundle).intent
        val dataUri = data?.data?.toString()

        // Only a success URL starts a purchase refresh; any other return, including a null URI, is
        // ignored.
        if (hashVerifier.isSuccessUrl(dataUri)) {
            debug(logger, "servbs Payment success detected: $dataUri")
            // Ensure payment in background
            launch {
                connectWithRetry()
            }
        }
    }

    /**
     * Generates a random sequence number for request validation against hack attempts.
     * 
     * Uses a cryptographically strong random source and returns a non-negative
     * number below 32000 to stay within the allowed range.
     */
    private fun generateSequence(): Int {
        // The bound is exclusive, so values run from 0 to 31999.
        val rnd = sequenceRandom.nextInt(32000)
        return rnd
    }

    /**
     * Generates a hashed user ID (SHA256) if there is any, else returns empty string
     */
    private fun getHashedUserId(): String {
        val uid = appPreferences.emailForSync
        if (uid.isNotEmpty()) {
            return sha256Encoder.sha256(uid)
        } else {
            return ""
        }
    }

    /**
     * Parses a comma-separated string of product data and maps to BillingProduct entries
     *
     * Expected format: "pid1|Title1|Description1|priceHundredths,pid2|Title2|Description2|priceHundredths,..."
     * Each product entry contains four fields separated by pipe characters
     */
    private fun parseProducts(responseString: String) {
        // A blank reply leaves the product map unchanged, and connectWithRetry still counts that
        // as success.
        if (responseString.isBlank()) return

        val productEntries = responseString.split(",")
        for (entry in productEntries) {
            val fields = entry.split("|")
            // Product entree contains id, title, description, price
            if (fields.size != 4) continue

            val productId = fields[0].trim()
            // Base64 encoded
            val title = base64Coder.normalize(fields[1]).trim()
            val description = base64Coder.normalize(fields[2]).trim()
            // A price that is not an integer throws here; loadProductDetails returns that as the
            // error, and entries stored before it stay in the map.
            val priceHundredths = fields[3].trim().toInt()

            val p = Product2(productId, title, description, priceHundredths)
            // Only ids listed in productIds are kept. For "full_pro_standard|T|D|29900" FullPro
            // gets a Product2 with price 29900 hundredths; an unlisted id is dropped.
            val pp = productIds[productId]
            if (pp != null) {
                // A repeated id overwrites the earlier entry.
                products[pp] = p
            }
        }
    }

    /**
     * Parses a comma-separated string of product IDs and returns corresponding BillingProducts
     *
     * Expected format: "pid1,pid2,pid3"
     */
    private fun parsePurchases(responseString: String): Set<BillingProduct> {
        if (responseString.isBlank()) return emptySet()

        val subscriptionList = responseString.split(",")
        val result = mutableListOf<BillingProduct>()
        for (entry in subscriptionList) {
            // Ids are trimmed, so "full_pro_standard, gdrive" yields FullPro and GoogleDrive;
            // unknown ids are dropped and repeats collapse in toSet.
            val pid = entry.trim()
            val pp = productIds[pid]
            if (pp != null) {
                result.add(pp)
            }
        }

        return result.toSet()
    }

    /**
     * Returns the error instead of throwing it, so connectWithRetry can retry; null means the
     * products were parsed.
     */
    private suspend fun loadProductDetails(): Exception? {
        info(logger, "servbs BH::qpd start")
        val sequence = generateSequence()
        // Only the sequence is sent, since product details do not depend on the user.
        val params = listOf(HttpClientParam("s", sequence.toString()))
        val url = gsContext.billingUrl("get_product_details", appPreferences.billingServerUrl)
        val call = httpClient.create(url, params)

        try {
            val response = withContext(AppDispatchers.ioDispatcher) {
                call.execute()
            }

            if (!response.isSuccessful) {
                // The HTTP status is offset by 1000, as in requestUserPurchases, so a 503 becomes
                // 1503.
                return ErrorCodeException(1000 + response.code)
            }
            val responseString = response.body()?.string()
            if (responseString.isNullOrEmpty()) {
                return ErrorCodeException(178)
            }

            // No exception between chars and bytes if only ascii used
            val decoded = base64Coder.decode3(responseString)
            val sequenceCheck = servResponseCryptor.computeChecksum(decoded)
            if (sequenceCheck != sequence) {
                // Hack attempt detected!!!
                return ErrorCodeException(175)
            }
            val resultString = servResponseCryptor.toBase64(decoded)

            // Format: "pid|Title|Description|priceHundredths,..."
            parseProducts(resultString)
            debug(logger, "servbs Loaded ${products.size} products from server")
            return null
        } catch (ex: Exception) {
            errorWithThrowable(logger, "servbs Exception getting product details", ex)
            return ex
        }
    }

    override fun canRestore(screen: NamedItem): Boolean = BillingSdkDefaults.shouldShowScreen(this, screen)

    override fun onResume(screen: NamedItem) = BillingSdkDefaults.onDefaultScreenShown(this, screen)

    override fun onActivityResult(
        screen: NamedItem,
        data: Bundleable
    ) {
    }

    companion object {
        /**
         * Maps server product ids to app products. Both product and purchase parsing go through
         * it, so an id not listed here is never shown or treated as bought.
         */
        private val productIds = mapOf(
            "full_pro_standard" to BillingProduct.FullPro,
            "full_pro_discount" to BillingProduct.FullProWithDiscount,
            "full_pro_limited" to BillingProduct.FullProLimited,
            "ads_disable_standard" to BillingProduct.DisableAds,
            "ads_disable_discount" to BillingProduct.DisableAdsWithDiscount,
            "ads_share_playlists" to BillingProduct.SharePlaylists,
            "print_songs" to BillingProduct.PrintSongs,
            "gdrive" to BillingProduct.GoogleDrive,
        )
    }
}
