package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongSorter

/**
 * Loads authors with unique names.
 * After sorting, authors repeating the previous author's name are removed.
 */
class FavoriteAuthorsLoader(
  private val dao: SongRepository,
  private val langs: List<String>,
  private val includeOwn: Boolean
) {

  /**
   * Loads authors and removes duplicates.
   * If a removed duplicate is not bookmarked, the kept author is marked as non-system.
   */
  fun load(): Pair<List<GsAuthor>, String> {
    val sourceAuthors = dao.getAuthorsList(includeOwn).toMutableList()
    val sorter = SongSorter(langs)
    sorter.sortInPlace(sourceAuthors)

    // Remove duplicates by name
    var from = 0
    var lastName: String? = null
    // This relies on the sort putting equal names next to each other; only adjacent repeats are
    // removed.
    while (from < sourceAuthors.size) {
      val model = sourceAuthors[from]
      if (lastName == model.name) {
        // from - 1 is always the kept author of this name, because a removal does not advance
        // from. Example: [A, A(not bookmarked)] keeps the first A and sets its isSystem to false.
        if (!model.isSystem) {
          val prev = sourceAuthors[from - 1]
          prev.isSystem = false  // Mark previous as non-system
        }
        sourceAuthors.removeAt(from)
        // Don't increment from - check next element at same index
      } else {
        lastName = model.name
        from++
      }
    }

    val uiIndex = SectionIndexBuilder.buildSectionIndex(sourceAuthors)
    return Pair(sourceAuthors, uiIndex)
  }

}
