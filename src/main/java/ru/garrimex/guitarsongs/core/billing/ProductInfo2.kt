/*
 * Pairs a billing product, kept private, with the title, description and price text shown for it.
 */
package ru.garrimex.guitarsongs.core.billing

data class ProductInfo2(private val product: BillingProduct, val title: String, val description: String, val price: String) {
    override fun toString(): String =
        "ProductInfo(product=$product, title=$title, description=$description, price=$price)"
}
