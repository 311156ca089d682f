/*
 * Translates exchange failures into mediation statuses and reports them on the request, after
 * putting the loss code into the request's loss URL parameter.
 */
package com.velvovik.adapters.exchange.bridge

import com.velvovik.adapters.exchange.api.exceptions.AdException
import com.velvovik.internal.content.AdRequest2
import com.cleversolutions.ads.AdStatus

object BridgeUtils {

    // Maps exchange error messages to mediation statuses
    fun mapError(message: String?): AdStatus {
        // Checks run in order, so a message containing both "No bids" and "Timeout" maps to
        // NO_FILL; text that matches nothing is kept as the status message.
        return when {
            message == null -> AdStatus(0)
            message.contains("No bids") -> AdStatus.NO_FILL
            message.contains("Timeout") -> AdStatus.TIMEOUT
            message.contains("Network Error") || message.contains("No internet") -> {
                AdStatus.NO_CONNECTION
            }

            else -> {
                AdStatus(0, message)
            }
        }
    }

    fun applyLossUrl(request: AdRequest2, lossCode: Int) {
        // A zero or negative code leaves the parameter untouched, as does a missing parameter; a
        // code of 102 turns a literal ${AUCTION_LOSS} into 102.
        if (lossCode > 0) {
            request.getStringParameter("cas_loss_url")?.let {
                request.setParameter(
                    "cas_loss_url",
                    it.replace("\${AUCTION_LOSS}", lossCode.toString())
                )
            }
        }
    }

    fun reportError(request: AdRequest2, error: AdException) {
        // The loss URL is rewritten first, so it already holds the code when the failure is
        // reported.
        applyLossUrl(request, error.lossCode)
        request.reportFailure(mapError(error.message))
        request.onLoadFailed(mapError(error.message))
    }
}
