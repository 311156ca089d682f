package ru.garrimex.guitarsongs.core.entities

/**
 * Extends Named, so implementers must also provide name.
 */
interface BookmarkableItem : Named {
    val isSystem: Boolean
}
