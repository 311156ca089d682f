package ru.garrimex.guitarsongs.core.entities

interface EntityHolder {
    /**
     * Typed as Any, so callers must cast to the concrete entity type.
     */
    val entity: Any
}
