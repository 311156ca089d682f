/*
 * Walks the units of a mediation config and yields those whose network id equals formatType and
 * that have a positive price at their position in at least one CPM table. The next match is found
 * eagerly, in init and after each next, and held in current. A null container yields nothing.
 */
package com.velvovik.internal.content

import com.velvovik.internal.main.MediationConfig
import com.velvovik.internal.mediation.MediationEntry

internal class BidUnitIterator(
    val container: MediationConfig?,
    val formatType: Int
) : Iterator<MediationEntry> {

    var current: MediationEntry? = null
    var index = 0

    init {
        findNext()
    }

    fun findNext() {
        current = null
        val container = container ?: return
        while (true) {
            if (index >= container.units.size) return
            val unit = container.units[index]
            index++
            if (unit.network.networkId == formatType) {
                // A unit is taken only when some CPM table has a positive value at its index
                for (info in container.cpms) {
                    // index has already been advanced, so index - 1 is this unit's position; null
                    // or short tables count as having no price.
                    if (info?.getOrNull(index - 1)?.let { it > 0.0 } == true) {
                        current = unit
                        return
                    }
                }
            }
        }
    }

    override fun hasNext(): Boolean {
        return current != null
    }

    override fun next(): MediationEntry {
        // Calling next when hasNext is false throws NullPointerException.
        val result = current!!
        findNext()
        return result
    }

}
