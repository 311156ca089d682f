package ru.garrimex.guitarsongs.activities.views.iListView

/**
 * Matches the first letter of a list item against a section letter of the index.
 */
object ListItemMatcher {
    /**
     * Letters match whatever their case, so "a" falls into section "A".
     */
    fun matches(first: String, section: String): Boolean = first.equals(section, ignoreCase = true)
}
