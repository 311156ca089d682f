/*
 * Fetches one accord by name and instrument from the repository and returns its nullable result
 * unchanged, without trying enharmonic equivalents.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.model.SongRepository

class AccordLookup constructor(
  private val dao: SongRepository,
  private val accordName: String,
  private val instrument: InstrumentType
) {

  fun load(): Accord? {
    return dao.findAccord(instrument, accordName)
  }

}
