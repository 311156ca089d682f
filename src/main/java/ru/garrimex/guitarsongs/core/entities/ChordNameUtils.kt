package ru.garrimex.guitarsongs.core.entities

/**
 * Checks on tokens found among the chords of a song line.
 */
object ChordNameUtils {

    private val REPEAT_MARK = Regex("[xX×]?\\d+[xX×]?")

    /**
     * True for repeat marks such as "x2", "2x" or a bare count: they are not chord names and are
     * kept as written.
     */
    fun isAccord(token: String): Boolean = REPEAT_MARK.matches(token)
}
