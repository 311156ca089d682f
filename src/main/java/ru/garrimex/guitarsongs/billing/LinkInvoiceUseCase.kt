/*
 * Links an external invoice to the user's account by posting the invoice ID, the card and phone
 * masks, a SHA-256 hash of the sync email and the user GUID to the billing server. A random
 * sequence number goes out with the request. It must come back as the checksum of the decoded
 * response before the reply text is interpreted. That text is mapped onto a LinkResult. HTTP
 * failures, empty bodies, sequence mismatches and thrown exceptions all become LinkResult.Error
 * instead of propagating.
 */
package ru.garrimex.guitarsongs.billing

import java.security.SecureRandom
import kotlinx.coroutines.withContext
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.billingUrl
import ru.garrimex.guitarsongs.core.logger.Logger
import ru.garrimex.guitarsongs.core.logger.debug
import ru.garrimex.guitarsongs.core.logger.error
import ru.garrimex.guitarsongs.core.logger.errorWithThrowable
import ru.garrimex.guitarsongs.core.model.CallFactory
import ru.garrimex.guitarsongs.core.model.HttpClientParam
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Cipher

import ru.garrimex.platform.AppDispatchers
import ru.garrimex.platform.Sha256Encoder
import ru.garrimex.platform.TextCodec

class LinkInvoiceUseCase(
    private val gsContext: DeviceEnvironment,
    private val httpClient: CallFactory,
    private val appPreferences: Settings,
    private val sha256Encoder: Sha256Encoder,
    private val base64Coder: TextCodec,
    private val servResponseCryptor: Cipher,
    private val logger: Logger
) : InvoiceLinker {

    override suspend fun linkInvoice(invId: String, cardMask: String, phoneMask: String): InvoiceLinker.LinkResult {
        debug(logger, "LinkRsInv invId=$invId, card=$cardMask, phone=$phoneMask")

        // A blank ID fails at once with no network call. The card and phone masks are not checked
        // and may be empty.
        if (invId.isBlank()) return InvoiceLinker.LinkResult.Error("Invoice ID cannot be empty")

        val emailHash = buildEmailHash()
        if (emailHash.isEmpty()) {
            return InvoiceLinker.LinkResult.Error("Email not set")
        }

        // Генерация sequence для проверки ответа
        val sequenceCheck = SecureRandom().nextInt(32000)
        val sequenceCheck_str = sequenceCheck.toString()

        // The parameter names are the server's form keys. The s field carries the sequence number,
        // which lies between 0 and 31999.
        val formData = listOf(
            HttpClientParam("s", sequenceCheck_str),
            HttpClientParam("invid", invId),
            HttpClientParam("cmask", cardMask),
            HttpClientParam("pmask", phoneMask),
            HttpClientParam("ehh0", emailHash),
            HttpClientParam("ug", appPreferences.userGuid)
        )
        val request = httpClient.create(gsContext.billingUrl("link_rs_invoice", appPreferences.billingServerUrl), formData)
        return try {
            // The blocking execute call runs on the IO dispatcher, so the suspending caller's
            // thread is not held. A return inside this try exits linkInvoice directly.
            val call = withContext(AppDispatchers.ioDispatcher) {
                request.execute()
            }
            if (!call.isSuccessful) {
                error(logger, "LinkRsInv HTTP error: ${call.code}")
                return InvoiceLinker.LinkResult.Error("Server error: ${call.code}")
            }
            val responseBody = call.body()?.string()
            if (responseBody.isNullOrBlank()) {
                error(logger, "LinkRsInv Empty response")
                return InvoiceLinker.LinkResult.Error("Empty server response")
            }

            // Проверка sequence в ответе
            val responseBytes = base64Coder.decode3(responseBody)
            val checksum = servResponseCryptor.computeChecksum(responseBytes)
            // The checksum of the decoded bytes must equal the number sent in s. For example,
            // sending 1234 requires a checksum of 1234, and any other value rejects the reply.
            if (checksum != sequenceCheck) {
                error(logger, "LinkRsInv Sequence mismatch")
                return InvoiceLinker.LinkResult.Error("Invalid server response")
            }

            // Декодирование ответа
            val responseStr = servResponseCryptor.toBase64(responseBytes)
            debug(logger, "LinkRsInv Server response: $responseStr")

            // Only exact matches map to the three non-error results. Any other text becomes an
            // error that carries the server's wording.
            when (responseStr) {
                "OK" -> InvoiceLinker.LinkResult.Success
                "OK_WAS_LINKED" -> InvoiceLinker.LinkResult.WasLinked
                "NOT_FOUND" -> InvoiceLinker.LinkResult.NotFound
                else -> {
                    when {
                        responseStr.startsWith("ERROR:") -> {
                            // Drops the six-character ERROR: prefix and trims the rest, so ERROR:
                            // bad mask yields bad mask.
                            val errorMsg = responseStr.substring(6).trim()
                            InvoiceLinker.LinkResult.Error(errorMsg)
                        }
                        else -> {
                            InvoiceLinker.LinkResult.Error(responseStr)
                        }
                    }
                }
            }
        }
        catch (e: Exception) {
            errorWithThrowable(logger, "LinkRsInv Exception", e)
            // Catches exceptions from execution, decoding or the checksum step. If the exception
            // has no message, the result falls back to Network error.
            InvoiceLinker.LinkResult.Error(e.message ?: "Network error")
        }
    }

    /**
     * Returns the SHA-256 of the stored sync email. When no email is set it returns an empty
     * string, which linkInvoice treats as a missing email.
     */
    private fun buildEmailHash(): String {
        val pref_email = appPreferences.emailForSync
        if (pref_email.isNotEmpty()) {
            return sha256Encoder.sha256(pref_email)
        }
        return ""
    }

    companion object {

    }
}
