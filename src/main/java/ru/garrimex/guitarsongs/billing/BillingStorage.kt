/*
 * Persists each billing server's purchased products as an encoded string in Settings and rebuilds
 * a Ready state from that string. saveState writes a two-byte header (127, 1), then one byte for
 * each of nine products in a fixed order. It base64-encodes the bytes and passes them through
 * servResponseCryptor.decrypt with a time-derived delta. getState reverses this with encrypt and
 * decode3, then checks the header. Any failure while reading yields null.
 */
package ru.garrimex.guitarsongs.billing

import ru.garrimex.guitarsongs.billing.BillingManager.BillingState
import ru.garrimex.guitarsongs.billing.BillingManager.BillingState.Ready
import ru.garrimex.guitarsongs.core.billing.BillingProduct
import ru.garrimex.guitarsongs.core.entities.enums.BillingServer
import ru.garrimex.guitarsongs.core.model.Settings
import ru.garrimex.guitarsongs.core.utils.Cipher
import ru.garrimex.guitarsongs.core.utils.boolToInt
import ru.garrimex.guitarsongs.core.utils.currentUnixTime
import ru.garrimex.platform.TextCodec

class BillingStorage internal constructor(
    private val base64Coder: TextCodec,
    private val servResponseCryptor: Cipher,
    private val appPreferences: Settings
): ProductStateStore {
    override fun saveState(id: BillingServer, state: Ready) {
        // delta is always between 1 and 125. An owned product is stored as delta, which stays a
        // positive byte, and a missing product is stored as 0. For example, a time mod 125 of 4
        // gives 5 for owned and 0 for not owned.
        val delta = currentUnixTime().mod(125) + 1
        val products = mutableListOf<Byte>(127, 1)
        // The order of this sequence defines byte positions 2 to 10, and getState must read them
        // in the same order.
        sequenceOf(
            BillingProduct.DisableAds in state.products,
            BillingProduct.DisableAdsWithDiscount in state.products,
            BillingProduct.SharePlaylists in state.products,
            BillingProduct.PrintSongs in state.products,
            BillingProduct.GoogleDrive in state.products,
            BillingProduct.Dropbox in state.products,
            BillingProduct.FullPro in state.products,
            BillingProduct.FullProWithDiscount in state.products,
            BillingProduct.FullProLimited in state.products
        ).forEach {
            val c = (boolToInt(it) * delta).toByte()
            products += c
        }
        val rawResponse = base64Coder.encode(products.toByteArray())
        val str = servResponseCryptor.decrypt(rawResponse, delta)
        // The encoded product string is stored through setLanguageId under the server id.
        appPreferences.setLanguageId(id, str)
    }

    override fun removeProduct(id: BillingServer) {
        // Clearing the stored string makes getState return null for this id.
        appPreferences.setLanguageId(id, "")
    }

    override fun getState(id: BillingServer): BillingState? = try {
        val plainServStr = appPreferences.getLanguageId(id)
        if (plainServStr.isEmpty()) {
            null
        } else {
            val rawResponse = servResponseCryptor.encrypt(plainServStr)
            val bytes = base64Coder.decode3(rawResponse)
            // Ownership is read as any positive byte, so the delta used when saving does not have
            // to be known here.
            val products = bytes.map { it > 0 }
            val productsSet = mutableSetOf<BillingProduct>()
            // Header bytes must be 127, 1
            if (bytes[0] == 127.toByte() && bytes[1] == 1.toByte()) {

                if (products[2]) productsSet += BillingProduct.DisableAds
                if (products[3]) productsSet += BillingProduct.DisableAdsWithDiscount
                if (products[4]) productsSet += BillingProduct.SharePlaylists
                if (products[5]) productsSet += BillingProduct.PrintSongs
                if (products[6]) productsSet += BillingProduct.GoogleDrive
                if (products[7]) productsSet += BillingProduct.Dropbox
                if (products[8]) productsSet += BillingProduct.FullPro
                if (products[9]) productsSet += BillingProduct.FullProWithDiscount
                // The size check lets strings without the ninth product byte still load, with
                // FullProLimited treated as not owned.
                if (products.size > 10 && products[10]) productsSet += BillingProduct.FullProLimited

                // The rebuilt state is always marked as a cached result.
                Ready(true, productsSet)
            } else {
                null
            }
        }
    } catch (e: Exception) {
        null
    }
}
