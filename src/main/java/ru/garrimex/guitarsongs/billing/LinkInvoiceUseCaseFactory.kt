/*
 * Returns the same injected LinkInvoiceUseCase on every create call.
 */
package ru.garrimex.guitarsongs.billing

class LinkInvoiceUseCaseFactory(
    private val useCase: LinkInvoiceUseCase
): ClientFactory {
    override fun create(): InvoiceLinker = useCase
}
