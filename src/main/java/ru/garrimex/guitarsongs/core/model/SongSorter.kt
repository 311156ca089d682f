/*
 * Sorts bookmarkable items by name with one comparator. Non-letter first characters come before
 * letters, Cyrillic letters optionally come before other letters, then whole names are compared
 * case-insensitively, and finally non-system items come before system ones. The language codes
 * given to the constructor switch the Cyrillic step on or off.
 */
package ru.garrimex.guitarsongs.core.model

import java.util.Locale
import ru.garrimex.guitarsongs.core.entities.BookmarkableItem

class SongSorter(langs: List<String>) {

    private val comparator = NameComparator()

    init {
        applyLanguageFlags(langs)
    }

    private fun applyLanguageFlags(list: List<String>) {
        // If any of the listed codes appears in the list, the Cyrillic step is turned on;
        // otherwise it is off, overriding the field's default.
        val isKazahFeatures = list.any { it in listOf("1", "4", "5", "12", "14", "22") }
        comparator.russianOrder = isKazahFeatures
    }

    fun <T : BookmarkableItem> sortInPlace(list: MutableList<T>) {
        list.sortWith(comparator)
    }

    fun <T : BookmarkableItem> sorted(list: Iterable<T>): List<T> {
        return list.sortedWith(comparator)
    }

    private class NameComparator : Comparator<BookmarkableItem> {

        var russianOrder: Boolean = true

        override fun compare(
            lhs: BookmarkableItem,
            rhs: BookmarkableItem,
        ): Int {
            val compared = compareNames(lhs, rhs)
            return compared
        }

        private fun compareNames(
            lhs: BookmarkableItem,
            rhs: BookmarkableItem,
        ): Int {
            // An empty name is treated as a space, which is a non-letter, so it sorts among the
            // non-letter names.
            val leftFirstChar = lhs.name.getOrNull(0)
                ?.uppercaseChar() ?: ' '
            val rightFirstChar = rhs.name.getOrNull(0)
                ?.uppercaseChar() ?: ' '

            // A digit name against a letter name gives -1, so the digit name comes first. Two
            // non-letters compare by character, and two letters give 0 and move on to the next
            // step.
            var preferLetters =
                if (!leftFirstChar.isLetter()) {
                    if (rightFirstChar.isLetter()) -1 else leftFirstChar.compareTo(rightFirstChar)
                } else {
                    if (rightFirstChar.isLetter()) 0 else 1
                }

            if (preferLetters == 0 && russianOrder) {
                // Both characters are already uppercase here. For example, 'Б' is at index 1 and
                // 'А' at index 0, so a Б name sorts after an А name.
                val leftIndex =
                    "АБВГҐДЕЄЁЖЗИІЇЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгґдеєёжзиіїйклмнопрстуфхцчшщъыьэюя"
                        .indexOf(
                            leftFirstChar,
                        )
                val rightIndex =
                    "АБВГҐДЕЄЁЖЗИІЇЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгґдеєёжзиіїйклмнопрстуфхцчшщъыьэюя"
                        .indexOf(
                            rightFirstChar,
                        )
                // Cyrillic letters come before other letters, in alphabet order
                preferLetters =
                    if (leftIndex != -1) {
                        if (rightIndex != -1) leftIndex.compareTo(rightIndex) else -1
                    } else {
                        if (rightIndex != -1) 1 else 0
                    }
            }

            if (preferLetters != 0) return preferLetters
            // Locale.ROOT keeps the uppercasing independent of the device locale.
            val leftCompare = lhs.name.uppercase(Locale.ROOT)
            val rightCompare = rhs.name.uppercase(Locale.ROOT)

            val titleCompare = leftCompare.compareTo(rightCompare)
            if (titleCompare != 0) {
                return titleCompare
            }

            // When names are equal ignoring case, the non-system item sorts first.
            if (lhs.isSystem != rhs.isSystem) {
                return if (lhs.isSystem) 1 else -1
            }
            // This line is reached only when both the names and the system flags match, so it
            // returns 0.
            return titleCompare
        }
    }
}
