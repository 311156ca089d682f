package ru.garrimex.guitarsongs.billingserver

/**
 * An invoice the billing server created: the provider that takes the payment and the invoice id
 * that provider's payment page is opened with.
 */
data class ServerInvoice(
    val provider: PaymentProvider,
    val invoiceId: String
)
