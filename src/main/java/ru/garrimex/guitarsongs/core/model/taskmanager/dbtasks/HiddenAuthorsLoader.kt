package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongSorter

/**
 * Loads authors for the given languages.
 */
class HiddenAuthorsLoader(
  private val dao: SongRepository,
  private val langs: List<String>
) {

  /**
   * Loads authors for all languages in the list, passed as a comma separated string.
   */
  fun load(): Pair<List<GsAuthor>, String> {
    // Example: ["1", "5"] becomes "1,5"; an empty list gives an empty string.
    val param = langs.joinToString(",")
    val sourceAuthors = dao.getAuthorsByLang(param).toMutableList()
    // The sort uses the same language order as the query.
    val sorter = SongSorter(langs)
    sorter.sortInPlace(sourceAuthors)
    val uiIndex = SectionIndexBuilder.buildSectionIndex(sourceAuthors)
    return Pair(sourceAuthors, uiIndex)
  }

}
