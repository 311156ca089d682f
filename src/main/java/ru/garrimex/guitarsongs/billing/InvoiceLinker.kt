/*
 * Ties a payment invoice to the current user by card and phone masks and reports one of four
 * outcomes.
 */
package ru.garrimex.guitarsongs.billing

interface InvoiceLinker {
    suspend fun linkInvoice(invId: String, cardMask: String, phoneMask: String): LinkResult

    sealed interface LinkResult {
        data object Success : LinkResult
        data object WasLinked : LinkResult
        data object NotFound : LinkResult
        data class Error(val message: String) : LinkResult
    }
}
