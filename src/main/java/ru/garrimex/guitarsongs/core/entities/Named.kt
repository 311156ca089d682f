/*
 * Kotlin interface for any element that exposes a read-only, non-null name string.
 */
package ru.garrimex.guitarsongs.core.entities

interface Named {
    /**
     * Наименование элемента
     */
    val name: String
}
