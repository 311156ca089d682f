/*
 * Parses one chord token from song text into a typed, normalized symbol and renders it, transposed
 * through its AccordTransposer, for display. The constructor that takes text sorts the token into
 * a separator, a pause marker or a chord. It strips round or square brackets, rewrites spellings
 * into one form and asks the transposer whether the result is a valid chord; the other constructor
 * takes all fields as given. withNotation builds a copy bound to a new transposer, and format,
 * displaySymbol and pauseNumber read chordType to decide how the stored symbol is shown.
 */
package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage

class Chord {

    val transposer: AccordTransposer
    /**
     * Semitone offset passed to the transposer in format; only chord tokens take the constructor
     * argument, while separators and pauses keep 0.
     */
    var shift: Int = 0
    val chordType: ChordType
    /**
     * Normalized text with any wrapping brackets removed; format adds the brackets back.
     */
    val symbol: String

    enum class ChordType {
        EStandard,
        EWithRoundedBrackets,
        EWithSquareBrackets,
        ENotAChord,
        EPauseChord;

        /**
         * Integer codes round-trip through fromCode, with EStandard as 0.
         */
        fun getCode(): Int
        {
          return when( this )
          {
            EWithRoundedBrackets -> 1
            EWithSquareBrackets -> 2
            ENotAChord -> 3
            EPauseChord -> 4
            else -> 0
          }
        }

        companion object
        {
          // Any code outside 1..4, including 0, becomes EStandard.
          fun fromCode( value: Int ): ChordType
          {
              return when ( value )
              {
                1 -> EWithRoundedBrackets
                2 -> EWithSquareBrackets
                3 -> ENotAChord
                4 -> EPauseChord
                else -> EStandard
              }
          }
        }
    }

    constructor( transposer: AccordTransposer, accord: String, _shift: Int = 0 )
    {
        this.transposer = transposer
        // Bare separators are checked before bracket stripping so they stay as literal text.
        if ( SPECIAL_SYMBOLS.contains(accord) ) {
            chordType = ChordType.ENotAChord
            symbol = accord
        }
        else if ( accord.length > 1 && accord.startsWith("@pause") ) {
            chordType = ChordType.EPauseChord
            symbol = accord
        }
        else
        {
            shift = _shift
            var newAccord = accord
            val type = if (isWrappedBy(accord, '(', ')')) {
                newAccord = stripWrapper(accord)
                ChordType.EWithRoundedBrackets
            } else if (isWrappedBy(accord, '[', ']')) {
                newAccord = stripWrapper(accord)
                ChordType.EWithSquareBrackets
            } else {
                ChordType.EStandard
            }
            // Order matters: Cyrillic look-alike letters must become Latin before the sharp and
            // flat rewrites can match them.
            newAccord = replaceBackslashes(newAccord)
            newAccord = transliterateCyrillic(newAccord)
            newAccord = normalizeSharps(newAccord)
            newAccord = normalizeFlats(newAccord)

            symbol = newAccord
            // Unrecognised accords keep their text but are not treated as chords
            chordType = if (transposer.isValidAccord(newAccord)) type else ChordType.ENotAChord
        }
    }

    /**
     * Takes the type and symbol as given, with no normalization or validity check.
     */
    constructor( transposer: AccordTransposer, _shift: Int, type: ChordType, name: String )
    {
        shift = _shift
        chordType = type
        symbol = name
        this.transposer = transposer
    }

    companion object
    {
        val SPECIAL_SYMBOLS: HashSet< String>
        init {
            SPECIAL_SYMBOLS = HashSet< String>()
            SPECIAL_SYMBOLS.add( "(" )
            SPECIAL_SYMBOLS.add( ")" )
            SPECIAL_SYMBOLS.add( "/" )
            SPECIAL_SYMBOLS.add( "\\" )
            SPECIAL_SYMBOLS.add( "|" )
        }

        private fun replaceBackslashes( value: String): String {
            return value.replace("\\", "/")
        }

        // Moves a sharp written after the minor mark or before the root into the usual place, e.g.
        // "Fm#" becomes "F#m" and "#C" becomes "C#".
        private fun normalizeSharps( value: String ): String {
            return value.replace("Am#", "A#m").replace("Cm#", "C#m")
            .replace("Dm#", "D#m").replace("Em#", "E#m").replace("Fm#", "F#m")
            .replace("Gm#", "G#m").replace("#A", "A#").replace("#B", "B#")
            .replace("#C", "C#").replace("#D", "D#").replace("#E", "E#")
            .replace("#F", "F#").replace("#G", "G#")
        }

        private fun normalizeFlats( value: String): String {
            // Tokens containing "sus" are returned whole because "As" would otherwise match inside
            // names like "Asus4" and turn them into "G#us4".
            if (value.contains("sus")) {
                return value
            }
            // Longer names go first, so "Ais" becomes "A#" before the shorter "As" rule can see
            // it.
            return value.replace("Ais", "A#").replace("His", "C")
            .replace("Cis", "C#").replace("Dis", "D#").replace("Eis", "F")
            .replace("Fis", "F#").replace("Gis", "G#").replace("As", "G#")
            .replace("Ces", "H").replace("Des", "C#").replace("Es", "D#")
            .replace("Fes", "E").replace("Ges", "F#")
        }

        private fun transliterateCyrillic( value: String): String {
            return value.replace("\u0410", "A").replace("\u0412", "B").replace("\u0421", "C")
            .replace("\u0415", "E").replace("\u041d", "H").replace("\u0430", "a")
        }

        private fun isWrappedBy( value: String, opening: Char, closing: Char): Boolean {
            // The length check guards the index reads on empty text.
            return value.length != 0 && value[0] == opening && value[value.length - 1] == closing
        }

        private fun stripWrapper( value: String): String {
            return value.substring(1, value.length - 1)
        }
    }

    /** Возвращает аккорд, соответствующий новому представлению */
    fun withNotation( userNotation: SongLanguage ) : Chord
    {
       // The copy keeps the input notation, type and symbol; leaving EPro for another notation
       // resets the shift to 0, and any other change keeps it.
       val transposer = AccordTransposer( transposer.inputNotation, userNotation )
       val newShift = if ( ( this.transposer.userNotation == SongLanguage.EPro) && ( userNotation != SongLanguage.EPro) )
            0
        else
            shift
        return Chord( transposer, newShift, chordType, symbol )
    }

    val displaySymbol: String
        get() = when( chordType )
        {
            // A pause shows as spaces of the same length as its text, e.g. seven for "@pause4", so
            // the line layout keeps its width.
            ChordType.EPauseChord -> String( CharArray( symbol.length ) { ' ' } )
            else -> symbol
        }

    val pauseNumber: Int
        get()
        {
          if (chordType != ChordType.EPauseChord)
            return 0
          // "@pause" with nothing after it, or with non-digit text, throws while parsing and
          // yields -1; non-pause chords give 0.
          try
          {
            val text = symbol.substring( 6 )
            return text.toInt()
          } catch (e: Exception)
          {
            return -1
          }
        }

    fun isChord() : Boolean
    {
        return ( chordType != ChordType.ENotAChord ) && ( chordType != ChordType.EPauseChord )
    }

    fun format( withoutBrackets: Boolean, originalNotation: Boolean): String {
        if ( chordType == ChordType.EPauseChord )
            return String( CharArray( symbol.length ) { ' ' } )
        if (chordType == ChordType.ENotAChord)
            return symbol

        // Only chords reach the transposer; brackets are put back around the transposed name
        // unless withoutBrackets is set.
        var result = transposer.transpose( symbol, shift, originalNotation )
        return if ( ( chordType == ChordType.EWithRoundedBrackets ) && !withoutBrackets)
            "($result)"
        else if ((chordType == ChordType.EWithSquareBrackets) && !withoutBrackets)
            "[$result]"
        else
            result
    }
}
