package com.velvovik.mediation.core

/**
 * A bid result that is switched off while its slot waits and on when it is used.
 */
interface SwitchableBid {
    fun setActive(active: Boolean)
}
