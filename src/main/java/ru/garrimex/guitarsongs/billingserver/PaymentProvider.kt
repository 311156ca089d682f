/*
 * Maps numeric provider ids to entries; findById returns null for an unknown id.
 */
package ru.garrimex.guitarsongs.billingserver

enum class PaymentProvider(val id: Int) {
    Robokassa(1);

    companion object {
        fun findById(id: Int): PaymentProvider? {
            return PaymentProvider.entries.find { it.id == id }
        }
    }
}
