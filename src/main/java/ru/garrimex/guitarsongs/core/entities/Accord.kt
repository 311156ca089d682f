/*
 * Holds one chord's record with defaults for every field, and tells separator tokens apart from
 * chord names.
 */
package ru.garrimex.guitarsongs.core.entities

import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage

/**
 * Represents one chord.
 */
data class Accord(
    var id: Int = 0,
    override var name: String = "",
    var notation: SongLanguage = SongLanguage.EUnknown,
    var instrument: InstrumentType = InstrumentType.EAcousticGuitar,
    var modified: Long = 0,
    var deleted: Boolean = false,
    var layouts: List<String> = listOf()
) : Named {

    companion object {
        /**
         * True only for the exact strings "|", "/" and "\"; a padded token such as " | " is not a
         * separator.
         */
        fun isSeparator(accord: String) = accord == "|" || accord == "/" || accord == "\\"
    }

    override fun toString(): String {
        return "GsAccord(id=$id, name=$name, notation=$notation, instrument=$instrument, modified=$modified, isDeleted=$deleted, layouts=${layouts})"
    }
}
