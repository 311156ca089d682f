/*
 * Holds a Guid's sync state, a removal flag and a sync time, defaulting to null, false and zero.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.Guid

data class SyncRecord(
    var guid: Guid? = null,
    var removed: Boolean = false,
    var syncTime: Long = 0,
) {
    override fun toString(): String {
        return "GsAed(guid=${guid}, isRemoved=${removed}, syncTime=${syncTime})"
    }
}
