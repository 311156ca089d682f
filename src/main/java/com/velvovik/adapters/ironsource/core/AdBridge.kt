package com.velvovik.adapters.ironsource.core

/**
 * The LevelPlay custom-network instance that loads through AdapterRegistry. It is handed the
 * wrapper that answers its load, so show calls reach the same floor.
 */
interface AdBridge {
    fun setWrapper(wrapper: AdWrapper)
}
