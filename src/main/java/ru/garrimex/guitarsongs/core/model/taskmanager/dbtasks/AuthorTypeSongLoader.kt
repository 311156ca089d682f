package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.SongOwnership
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.model.SongSorter

/**
 * Loads songs filtered by author ownership type.
 * Filters for specific songs by type (own/my/system).
 */
class AuthorTypeSongLoader(
  private val dao: SongRepository,
  private val langs: List<String>,
  private val includeHidden: Boolean,
  private val authorName: String,
  private val type: SongOwnership
) {

  /**
   * Filters songs by ownership type.
   * 
   * @param dao DAO for database access
   * @param list List of authors with songs
   * @param type Ownership type filter (own/my/system)
   * @param withAbusive Include abusive songs
   * @return Filtered list of song-author links
   */
  private fun filterSongs(
    dao: SongRepository,
    list: List<GsAuthor>,
    type: SongOwnership,
    withAbusive: Boolean
  ): List<SongAuthor> {
    // Hidden authors are always dropped. System keeps only bookmarked authors and My keeps only
    // non-bookmarked ones. Other types keep every visible author.
    val filteredList = list.filterNot {
      it.isHidden ||
          (type == SongOwnership.System && !it.isSystem) ||
          (type == SongOwnership.My && it.isSystem)
    }

    val allSongs = filteredList.flatMap { model -> dao.getAuthorSongsList(model) }
    var out = allSongs
    
    if (!withAbusive) {
      // A link with a null song is kept, since only an explicit true matches.
      out = out.filterNot { it.song?.isAbusive == true }
    }
    
    // For MyOwn the placeholder is never prepended, even when abusive songs were removed.
    return if (type == SongOwnership.MyOwn) {
      // Bookmarked songs are kept only if their guid is in the dao's guid list
      val popular = dao.getOwnSongGuids()
      // Non-bookmarked links always stay. popular.any scans the whole guid list for each link.
      out = out.filter { !it.isSystem || popular.any { guid -> it.getSongGuid() == guid } }
      out
    } else if (allSongs.size != out.size) {
      // Prepend a placeholder entry when some songs were filtered out
      listOf(SongAuthor.getEmpty()) + out
    } else {
      out
    }
  }

  /**
   * Loads filtered songs and builds section index.
   * 
   * @return Pair of (filtered songs list, section index)
   */
  fun load(): Pair<List<SongAuthor>, String> {
    val dbSongs = dao.findAuthorsWithAliases(authorName)
    // includeHidden is passed as the abusive-songs switch, and MyOwn always includes abusive songs
    // whatever includeHidden says.
    val songsList = filterSongs( dao, dbSongs, type, includeHidden || type == SongOwnership.MyOwn)

    val sorter = SongSorter(langs)
    val list = sorter.sorted(songsList)
    val index = SectionIndexBuilder.buildSectionIndex(list)
    return Pair(list, index)
  }
}
