package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository

/**
 * Loads the songs list from database.
 * Returns the songs without additional filtering.
 */
class FavoriteSongsLoader(
  private val dao: SongRepository,
  langs: List<String>
) : SongLoader(langs) {

  /**
   * Fetches songs from database.
   * 
   * @return List of songs
   */
  override fun fetchSongs(): List<SongAuthor> {
    // Sorting and indexing happen in SongLoader.load, not here.
    return dao.getSongsList(false)
  }
}
