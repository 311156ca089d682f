package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SongRepository

/**
 * Loads songs for the given languages.
 */
class MainSongsLoader(
  private val dao: SongRepository,
  langs: List<String>,
  private val onlyOwn: Boolean,
  private val withDetails: Boolean
) : SongLoader(langs) {

  /**
   * Fetches songs filtered by languages.
   * 
   * @return List of songs for specified languages
   */
  override fun fetchSongs(): List<SongAuthor> {
    // langs is passed as a list here, while LangNameSongLoader joins it with commas.
    return dao.getSongsByLanguages(langs, onlyOwn, withDetails)
  }
}
