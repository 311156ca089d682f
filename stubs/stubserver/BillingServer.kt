// Stand-in for the app's billing server (the /gs_billing/ servlets that ServerBillingHandler,
// BillingHandler and LinkInvoiceUseCase post to at a host that can't be had): a local HTTP server
// (JDK com.sun.net.httpserver) on 127.0.0.1 that reads the posted forms and answers in the form the
// client checks and parses: the products it was given, with their prices; what an account owns;
// invoices that stay unpaid; verify and link_rs_invoice refused. Nothing is bought on it but what a
// test records with recordPurchase.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import ru.garrimex.guitarsongs.core.utils.XorTextCipher
import ru.garrimex.platform.Base64Codec
import ru.garrimex.platform.Sha256Encoder

/**
 * Point the app's billingServerUrl setting at [url]. Stop it with [close].
 */
class BillingServer : AutoCloseable {

    /** Product id to its entry in get_product_details: "id|title|description|price" (title and description in Base64). */
    private val products = LinkedHashMap<String, String>()
    /** Account (SHA-256 of its e-mail, as the client sends it) to the product ids it owns. */
    private val purchases = HashMap<String, MutableSet<String>>()
    /** The product of each invoice created; an invoice's id is its place in the list, from 1. None is ever paid. */
    private val invoices = ArrayList<String>()
    /** Replies are scrambled with the sequence number of their request, as the client reads them. */
    private val cipher = XorTextCipher(Base64Codec())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/gs_billing/"

    init {
        server.createContext("/gs_billing/") { exchange ->
            val form = readForm(exchange)
            val reply = synchronized(this) { answer(exchange.requestURI.path.substringAfterLast('/'), form) }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            } else {
                val bytes = cipher.decrypt(reply, form.getValue("s").toInt()).toByteArray()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** Puts a product on sale, its price in hundredths (kopecks). */
    @Synchronized
    fun addProduct(productId: String, title: String, description: String, priceHundredths: Int) {
        products[productId] = "$productId|${base64(title)}|${base64(description)}|$priceHundredths"
    }

    /** Records that the account with this e-mail owns the product. */
    @Synchronized
    fun recordPurchase(email: String, productId: String) {
        purchases.getOrPut(Sha256Encoder().sha256(email)) { LinkedHashSet() } += productId
    }

    /** The plain reply of a servlet, or null for one the server doesn't have. */
    private fun answer(servlet: String, form: Map<String, String>): String? = when (servlet) {
        "get_product_details" -> products.values.joinToString(",")
        "get_user_purchases" -> purchases[form["ehh0"]].orEmpty().joinToString(",")
        "create_invoice" -> if (form["i"] in products) {
            invoices += form.getValue("i")
            // Provider 1 is Robokassa, whose payment page the client opens for the invoice.
            "OK:1:${invoices.size}"
        } else {
            "ERROR: unknown product"
        }
        // No store purchase token is known here: "F", not a purchase.
        "verify" -> "F"
        // No RuStore invoice is known here.
        "link_rs_invoice" -> "NOT_FOUND"
        else -> null
    }

    private fun readForm(exchange: HttpExchange): Map<String, String> =
        String(exchange.requestBody.readBytes()).split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())
}
