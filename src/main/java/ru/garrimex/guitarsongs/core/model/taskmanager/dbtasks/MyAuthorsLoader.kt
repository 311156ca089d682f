package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongSorter

/**
 * Loads all authors, optionally together with extra authors.
 */
class MyAuthorsLoader(
  private val dao: SongRepository,
  private val langs: List<String>,
  private val includeExtra: Boolean
) {

  /**
   * Loads all authors and optionally the extra authors.
   * 
   * @return Pair of (authors list, section index)
   */
  fun load(): Pair<List<GsAuthor>, String> {
    val sourceAuthors: MutableList<GsAuthor> = dao.getAuthors().toMutableList()

    // Extras are added before the sort, so names that match end up next to each other for the pass
    // below.
    if (includeExtra) {
      // Add extra authors
      sourceAuthors.addAll(dao.getOwnSongAuthors())
    }

    val sorter = SongSorter(langs)
    sorter.sortInPlace(sourceAuthors)

    // Without extras, repeated names from getAuthorNames stay in the list.
    if (includeExtra) {
      // Remove duplicates while preserving sort order
      var ix = 0
      var prev: String? = null
      // Example: sorted [A, A, B] becomes [A, B]; only adjacent repeats collapse, and the first is
      // kept.
      while (ix < sourceAuthors.size) {
        val current = sourceAuthors[ix]
        if (prev == current.name) {
          sourceAuthors.removeAt(ix)
          ix--
        }
        prev = current.name
        ix++
      }
    }
    val uiIndex = SectionIndexBuilder.buildSectionIndex(sourceAuthors)
    return Pair(sourceAuthors, uiIndex)
  }

}
