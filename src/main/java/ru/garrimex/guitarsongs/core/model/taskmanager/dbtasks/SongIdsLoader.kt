package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongSorter

/**
 * Loads authors for the given language ids.
 * Skips languages which are unknown or marked as removed.
 */
class SongIdsLoader(
  private val dao: SongRepository,
  private val langs: List<String>,
  private val useHidden: Boolean,
  private val skipDuplicates: Boolean,
  private val filterStored: Boolean
) {

  /**
   * Loads authors for multiple languages.
   * Combines authors from multiple languages and optionally adds authors of language id 0.
   */
  fun load(): Pair<List<GsAuthor>, String> {
    val forExecute = langs.filter {
      // Each entry must parse as an Int; toInt throws NumberFormatException otherwise.
      val lang = dao.getLanguage(it.toInt())
      lang != null && !lang.isRemoved
    }

    if (forExecute.isEmpty()) { // No usable languages - return empty result
      return Pair(emptyList(), "")
    }

    // langIds keeps the order of forExecute, so langIds[0] is the first usable language.
    val langIds = forExecute.map { it.toInt() }

    // Authors for first language
    var sourceAuthors = dao.getAuthorsForLanguage(langIds[0], useHidden, filterStored, false).toMutableList()

    // Authors for remaining languages
    var ix = 1
    // Authors of later languages are appended. Repeats across languages stay unless the name pass
    // below runs, which happens only when skipDuplicates is false.
    while (ix < forExecute.size) {
      val tmpAuthors = dao.getAuthorsForLanguage(langIds[ix], useHidden, filterStored, false)
      val seen = HashSet<GsAuthor>()
      for (author in tmpAuthors) {
        if (!seen.contains(author)) {
          sourceAuthors.add(author)
        }
      }
      seen.clear()
      ix++
    }

    // Add authors of language id 0 if not skipping duplicates
    if (!skipDuplicates) {
      val popularAuthors = dao.getAuthorsForLanguage(0, useHidden, filterStored, false)
      // With useHidden, each language 0 author also yields one renamed copy per tag of each of its
      // bookmarked songs in a selected language.
      if (useHidden) {
        var addList = mutableListOf<GsAuthor>()
        for (pA in popularAuthors) {
          val list = dao.findAuthorsWithAliases(pA.name)
            .filter { it.isSystem && langIds.contains(it.langId) }
          val bookmarked = mutableListOf<GsAuthor>()
          for (it in list) {
            val aliases = dao.getAuthorTags(it)
              .map {tag ->  pA.copy(name = tag.name) }
            bookmarked.addAll(aliases)
          }
          addList.addAll(bookmarked)
        }
        sourceAuthors.addAll(addList)
      }
      sourceAuthors.addAll(popularAuthors)
    }

    // Sort using the selected languages
    val sorter = SongSorter(forExecute)
    // Only the usable languages drive the sort, not the raw langs.
    sorter.sortInPlace(sourceAuthors)

    // Remove duplicates if not skipping
    if (!skipDuplicates) {
      var j = 0
      var prev: String? = null
      // Example: [A, A, B] removes index 1, j steps back and forward, and B is compared next. Only
      // adjacent names collapse, and the first one after the sort is kept.
      while (j < sourceAuthors.size) {
        val author = sourceAuthors[j]
        if (prev == author.name) {
          sourceAuthors.removeAt(j)
          j--
        }
        prev = author.name
        j++
      }
    }

    val uiIndex = SectionIndexBuilder.buildSectionIndex(sourceAuthors)
    return Pair(sourceAuthors, uiIndex)
  }

}
