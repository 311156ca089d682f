package com.velvovik.internal.services

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Formats shared by the mediation's logs.
 */
object CasServices {
    /** Prices in logs: up to five decimals, with a dot. */
    @JvmField
    val priceFormat = DecimalFormat("0.#####", DecimalFormatSymbols(Locale.US))
}
