package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.model.SectionIndexBuilder
import ru.garrimex.guitarsongs.core.model.SongSorter

/**
 * Abstract base class for song loading operations.
 * Template Method pattern - subclasses provide specific loading logic.
 *
 * Loads songs, sorts them, and builds a section index for fast navigation.
 */
abstract class SongLoader(
  protected val langs: List<String>
) {

  /**
   * Template method that calls the loading algorithm.
   *
   * Steps:
   * 1. Fetch songs from database (via fetchSongs())
   * 2. Sort songs using the given languages
   * 3. Build section index for navigation
   *
   * @return Pair of (sorted songs list, section index string)
   */
  fun load(): Pair<List<SongAuthor>, String> {
    // toMutableList makes a new list, so sortInPlace leaves the list returned by fetchSongs
    // unchanged.
    val tmpSongs = fetchSongs().toMutableList()
    SongSorter(langs).sortInPlace(tmpSongs)
    // The index comes from the sorted list, so it matches the order returned.
    val index = SectionIndexBuilder.buildSectionIndex(tmpSongs)
    return Pair(tmpSongs, index)
  }

  /**
   * Hook: subclasses implement this to fetch songs from database.
   *
   * @return List of songs to be sorted and indexed
   */
  abstract fun fetchSongs(): List<SongAuthor>
}
