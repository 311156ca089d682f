package com.velvovik.internal.mediation

/**
 * The loaded units of one format: those of the bidding round and those of the waterfall
 * fallback.
 */
internal class FormatSlot {
    @JvmField
    val bidding = SlotList()
    @JvmField
    val fallback = SlotList()

    class SlotList {
        @JvmField
        val slotList = ArrayList<MediationAdSlot>()

        /** The first unit with a ready ad. */
        fun findReady(): MediationAdSlot? = slotList.firstOrNull { it.isAdReady() }
    }
}
