/*
 * Loads an instrument's accords for one family from the repository, adding accords stored under
 * the family's enharmonic equivalent whenever AccordTransposer returns one.
 */
package ru.garrimex.guitarsongs.core.model.taskmanager.dbtasks

import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.model.SongRepository
import ru.garrimex.guitarsongs.core.utils.AccordTransposer

class AccordFamilyLoader(
  private val dao: SongRepository,
  private val accordFamily: String,
  private val instrument: InstrumentType
) {

  fun load(): List<Accord> {
    val altName = AccordTransposer.getEnharmonicEquivalent( accordFamily)
    val list : List<Accord> = dao.findAccords(instrument, accordFamily)

    if( altName != null) {
      // The merged list drops duplicates by Accord equality and is sorted by name; with no
      // equivalent, the repository's order is returned unsorted.
      return (dao.findAccords( instrument, altName) + list)
        .toSet()
        .toList()
        .sortedWith(NameComparator())
    }
    return list
  }

  class NameComparator : Comparator<Accord> {
    override fun compare(lhs: Accord, rhs: Accord) = compareValues(lhs.name, rhs.name)
  }

}
