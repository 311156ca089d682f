/*
 * Supplies Chord objects for the current song. applySong picks the notation and capo; userChord
 * then reuses one cached Chord per chord string, while songChord builds a new one on each call.
 */
package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.utils.SongTextSplitter.SplittedSong

class ChordCache(defaultUserNotation: SongLanguage) {
    private val chordCache = HashMap<String, Chord>()
    private val userNotationSource = SongNotationResolver(defaultUserNotation)
    private var songNotation: AccordTransposer = AccordTransposer(
        SongLanguage.EGerman,
        SongLanguage.EDefault
    )
    var userNotation: AccordTransposer =
        AccordTransposer(
            SongLanguage.EDefault,
            SongLanguage.EDefault
        )
        private set
    private var capo = 0

    fun songChord(accord: String): Chord = Chord(songNotation, accord)

    fun userChord(accord: String): Chord {
        // Cached instances are shared, so shift is reset to the current capo on every lookup,
        // including cache hits.
        val chord = chordCache.getOrPut(accord) { Chord(userNotation, accord) }
        chord.shift = capo

        return chord
    }

    fun applySong(song: SplittedSong) {
        applyNotation(userNotationSource.parseSong(song))
        capo = song.transposeNum
    }

    private fun applyNotation(notation: AccordTransposer) {
        // Cached chords were built with the old transposer, so a notation change rebuilds
        // songNotation and empties the cache.
        if (notation != userNotation) {
            songNotation = AccordTransposer(SongLanguage.EGerman, notation.userNotation)
            chordCache.clear()
        }
        userNotation = notation
    }
}
