/*
 * Builds a string with one character per run of items that share an uppercased first letter, using
 * '#' for non-letters.
 */
package ru.garrimex.guitarsongs.core.model

import ru.garrimex.guitarsongs.core.entities.Named

object SectionIndexBuilder {

    fun buildSectionIndex(items: List<Named>): String {
        if (items.isEmpty()) return ""

        val firstChars =
            items.mapNotNull {
                // Items whose name is empty, or whose name access throws, are dropped.
                runCatching {
                    it.name
                        .getOrNull(0)
                        ?.let(Char::uppercaseChar)
                }.getOrNull()
            }

        val sections =
            firstChars
                .map { if (it.isLetter()) it else '#' }
                .fold(mutableListOf<Char>()) { acc, section ->
                    if (acc.lastOrNull() != section) acc.add(section)
                    acc
                }

        // Lists of 20 or fewer items, and lists with 3 or fewer runs, get no index. For example,
        // 25 items starting with A, B, C, D give "ABCD".
        return if (items.size <= 20 || sections.size <= 3) {
            ""
        } else {
            sections.joinToString("")
        }
    }

    fun getSectionKeys(items: List<Named>): String {
        return if (items.size < 100) {
            ""
        } else {
            "123456789"
        }
    }
}
