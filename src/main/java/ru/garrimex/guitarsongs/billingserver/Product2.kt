/*
 * Holds one product's id, title, description and integer price, with value equality over all four
 * fields so equal products match in sets and maps.
 */
package ru.garrimex.guitarsongs.billingserver

class Product2(
    val productId: String,
    val title: String,
    val description: String,
    val price: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Product2) return false

        if (productId != other.productId) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (price != other.price) return false

        return true
    }

    /**
     * Combines the field hashes by multiplying by 31 in the same field order that equals compares,
     * so equal products always hash alike.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + price
        return result
    }

    override fun toString(): String {
        return "Product(productId=$productId, title=$title, description=$description, price=$price)"
    }

}
