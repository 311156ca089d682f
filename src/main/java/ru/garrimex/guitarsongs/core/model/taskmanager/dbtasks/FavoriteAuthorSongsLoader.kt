package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongSorter

/**
 * Loads all songs for a specific author.
 * Returns author songs sorted by the given languages.
 */
class FavoriteAuthorSongsLoader(
  private val dao: SongRepository,
  private val langs: List<String>,
  private val authorName: String
) {

  /**
   * Loads author songs with section index for fast scrolling.
   * 
   * @return Pair of (songs list, section index)
   */
  fun load(): Pair<List<SongAuthor>, String> {
    // Several visible authors can share the name, and the entries of all of them are merged into
    // one list.
    val all = dao.findAuthorsWithAliases(authorName)
      .filterNot{ it.isHidden }

    // Collect all song-author links for these authors
    val tmpSongs = all.flatMap { author ->
      dao.getAuthorSongs(author)
    }

    val sorter = SongSorter(langs)
    // The index is built from this sorted order, so it must follow the sort.
    val order = sorter.sorted(tmpSongs)

    // Build section index for navigation
    val index = SectionIndexBuilder.buildSectionIndex(order)

    return Pair(order, index)
  }

}
