/*
 * Opens the Robokassa payment page in an external viewer for an invoice issued by the server.
 * buildPaymentUrl formats the price and builds a URL-encoded receipt. It signs the login, sum,
 * invoice ID, receipt, secret and shp parameters with SHA-256, then assembles the query string.
 * isSuccessUrl recognises the app's success redirect.
 */
package ru.garrimex.guitarsongs.billing

import android.content.Intent
import android.net.Uri
import ru.garrimex.guitarsongs.billingserver.Product2
import ru.garrimex.guitarsongs.billingserver.ServerInvoice
import ru.garrimex.guitarsongs.core.NamedItem
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.utils.formatHundredths
import ru.garrimex.guitarsongs.core.utils.urlEncode
import ru.garrimex.platform.Sha256Encoder
import ru.garrimex.platform.toActivity

class RobokassaPaymentLauncher(
    private val sha256Encoder: Sha256Encoder,
    private val logger: Logger
) {

    fun openPaymentPage(
        screen: NamedItem,
        invoice: ServerInvoice,
        details: Product2,
        email: String,
        userGuid: String
    ) {
        val url = buildPaymentUrl(invoice.invoiceId, details, email, userGuid)
        screen.toActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        debug(logger, "Opened Robokassa payment: " +
                "invoice = $invoice")
    }

    fun isSuccessUrl(url: String?): Boolean {
        // A null URL, or any URL not starting with the success prefix, gives false. Extra path or
        // query text after the prefix still matches.
        return url?.startsWith("guitarsongs://robokassa/success") == true
    }

    private fun buildPaymentUrl(invId: String, details: Product2, userEmail: String, userGuid: String): String {
        // If the formatted price uses a comma separator, as in 199,00, it becomes 199.00. This
        // same string is both signed and sent as OutSum.
        val outSum = details.price.formatHundredths().replace(',', '.')
        // Each shp entry starts with a colon. They follow the same order as the shp query
        // parameters, and the signature covers these values exactly as sent.
        val shpParams = ":$SHP_EMAIL_PARAM=$userEmail" +
                ":$SHP_PRODUCT_ID_PARAM=${details.productId}" +
                ":$SHP_USER_GUID_PARAM=$userGuid"
        val receipt = buildReceiptJson(details.title, outSum)
        // Hashes login:sum:invoice:receipt:secret followed by the shp entries. Any change to the
        // sum, invoice, receipt or shp values in the URL must also be made here, or the signature
        // will not match.
        val signature = sha256Encoder.sha256("$MERCHANT_LOGIN:$outSum:" +
                "$invId:$receipt:$secretKey$shpParams")

        return "https://auth.robokassa.ru/Merchant/Index.aspx?" +
                "MerchantLogin=${MERCHANT_LOGIN.urlEncode()}" +
                "&OutSum=$outSum" +
                "&InvId=$invId" +
                "&Description=${details.description.urlEncode()}" +
                "&Receipt=${receipt.urlEncode()}" +
                "&SignatureValue=$signature" +
                "&Email=${userEmail.urlEncode()}" +
                "&Culture=ru" +
                "&Encoding=utf-8" +
                "&shp_email=${userEmail.urlEncode()}" +
                "&shp_productId=${details.productId}" +
                "&shp_userGuid=${userGuid}"
    }

    /**
     * Inserts the title into the JSON as it stands, then URL-encodes the whole document before
     * returning it.
     */
    private fun buildReceiptJson(name: String, sum: String): String {
        return """
			{
				"items": [
					{
						"name": "$name",
						"quantity": 1,
						"sum": $sum,
						"payment_object": "service",
						"tax": "none"
					},
				]
			}
		""".trimIndent().urlEncode()
    }

    companion object {
        private const val MERCHANT_LOGIN = "guitarsongs"
        private val secretKey = "ROBOKASSA_PASSWORD_PLACEHOLDER"

        // Названия параметров, отправляемых в Робокассу
        private const val SHP_EMAIL_PARAM = "shp_email"
        private const val SHP_PRODUCT_ID_PARAM = "shp_productId"
        private const val SHP_USER_GUID_PARAM = "shp_userGuid"
    }
}
