package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository

/**
 * Loads songs selected by a single boolean flag.
 */
class MySongsLoader(
  private val dao: SongRepository,
  langs: List<String>,
  private val instrument: Boolean
) : SongLoader(langs) {

  /**
   * Fetches songs from database using the flag.
   * 
   * @return List of songs
   */
  override fun fetchSongs(): List<SongAuthor> {
    // The Boolean goes unchanged to getSongsWithSystem, and no InstrumentType is involved.
    return dao.getSongsWithSystem(instrument)
  }
}
