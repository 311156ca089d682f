/*
 * Converts chord names between notations and shifts them by semitones. Names first pass through
 * normalizeInput, which turns inputNotation text into the B/H spelling used by TRANSPOSE_STEPS (B
 * is B-flat, H is B natural). shiftSemitones then walks that table one semitone at a time, and
 * formatAccord renders the result in userNotation. transpose and isValidAccord split slash chords
 * and handle each half on its own. For EPro, a KeyDetector built from key replaces shifting with
 * scale-degree labels, and the companion helpers build short-lived transposers to move names to
 * and from the EGerman form.
 */
package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.entities.Accord
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage

data class AccordTransposer(
    val inputNotation: SongLanguage,
    val userNotation: SongLanguage = inputNotation,
    val key: Char = ' ',
) {

    /**
     * Only usable when userNotation is EPro; otherwise proKeyMapper is null and the !! throws.
     */
    val proFretCount: Int
        get() = proKeyMapper!!.getKeyIndex()

    /**
     * Built once at construction from key, and only for EPro. It is not a constructor property, so
     * it takes no part in the data-class equals or copy.
     */
    private val proKeyMapper: KeyDetector? =
        if (userNotation == SongLanguage.EPro)
            KeyDetector(key)
        else null

    companion object {
        /**
         * Twelve entries, one per semitone; shiftSemitones uses the list size as the octave
         * length.
         */
        private val NOTE_NAMES = listOf(
            "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "B", "H"
        )

        /**
         * Maps each accepted spelling to the next semitone up in B/H spelling, so sharp and flat
         * spellings of one pitch lead to the same successor (both C# and Db give D).
         */
        private val TRANSPOSE_STEPS = mapOf(
            "A" to "B", "A#" to "H",
            "B" to "H",
            "H" to "C",
            "C" to "C#",
            "C#" to "D",
            "Db" to "D",
            "D" to "D#",
            "D#" to "E",
            "Eb" to "E",
            "E" to "F",
            "F" to "F#",
            "F#" to "G", "Gb" to "G",
            "G" to "G#",
            "G#" to "A", "Ab" to "A"
        )

        /**
         * The roots isValidAccord accepts as a chord prefix.
         */
        private val KNOWN_NOTES = TRANSPOSE_STEPS.keys

        val noteNames: List<String>
            get() = NOTE_NAMES

        fun fromGermanNames(accordName: String): String {
            return when {
                // Only one rule fires: a name containing "Bb" keeps its other B letters unchanged.
                accordName.contains("Bb") -> accordName.replace("Bb", "B")
                accordName.contains("B") -> accordName.replace("B", "H")
                else -> accordName
            }
        }

        /**
         * Only a lowercase letter at the start of the name is rewritten: "a" gives "Am".
         */
        fun fromLowercaseMinor(accordName: String): String {
            return when {
                accordName.startsWith("a") -> accordName.replaceFirst("a", "Am")
                accordName.startsWith("b") -> accordName.replaceFirst("b", "Bm")
                accordName.startsWith("h") -> accordName.replaceFirst("h", "Hm")
                accordName.startsWith("c") -> accordName.replaceFirst("c", "Cm")
                accordName.startsWith("d") -> accordName.replaceFirst("d", "Dm")
                accordName.startsWith("e") -> accordName.replaceFirst("e", "Em")
                accordName.startsWith("f") -> accordName.replaceFirst("f", "Fm")
                accordName.startsWith("g") -> accordName.replaceFirst("g", "Gm")
                else -> accordName
            }
        }

        /**
         * Checks run in order and only the first matching syllable is rewritten; "SIb" is tested
         * before "SI" so B-flat becomes "B", not "Hb".
         */
        fun fromSolfege(accordName: String): String {
            return when {
                accordName.contains("DO") -> accordName.replace("DO", "C")
                accordName.contains("RE") -> accordName.replace("RE", "D")
                accordName.contains("MI") -> accordName.replace("MI", "E")
                accordName.contains("FA") -> accordName.replace("FA", "F")
                accordName.contains("SOL") -> accordName.replace("SOL", "G")
                accordName.contains("LA") -> accordName.replace("LA", "A")
                accordName.contains("SIb") -> accordName.replace("SIb", "B")
                accordName.contains("SI") -> accordName.replace("SI", "H")
                accordName.contains("Do") -> accordName.replace("Do", "C")
                accordName.contains("Re") -> accordName.replace("Re", "D")
                accordName.contains("Mi") -> accordName.replace("Mi", "E")
                accordName.contains("Fa") -> accordName.replace("Fa", "F")
                accordName.contains("Sol") -> accordName.replace("Sol", "G")
                accordName.contains("La") -> accordName.replace("La", "A")
                accordName.contains("Sib") -> accordName.replace("Sib", "B")
                accordName.contains("Si") -> accordName.replace("Si", "H")
                else -> accordName
            }
        }

        /**
         * Only one rule fires, so "B" becomes "Bb" and an "H" in the same name stays. For example,
         * "Hm" gives "Bm".
         */
        fun toEnglishNames(accordName: String): String {
            return when {
                accordName.contains("B") -> accordName.replace("B", "Bb")
                accordName.contains("H") -> accordName.replace("H", "B")
                else -> accordName
            }
        }

        /**
         * Names with "maj" (other than "mmaj") are left alone so "Cmaj7" is not misread as a
         * minor. Otherwise the first matching root-plus-m is folded to lowercase: "Am7" gives
         * "a7".
         */
        fun fromEnglishMinor(accordName: String): String {
            return when {
                accordName.contains("maj") && !accordName.contains("mmaj") -> accordName
                accordName.contains("Am") -> accordName.replace("Am", "a")
                accordName.contains("Bm") -> accordName.replace("Bm", "b")
                accordName.contains("Hm") -> accordName.replace("Hm", "h")
                accordName.contains("Cm") -> accordName.replace("Cm", "c")
                accordName.contains("Dm") -> accordName.replace("Dm", "d")
                accordName.contains("Em") -> accordName.replace("Em", "e")
                accordName.contains("Fm") -> accordName.replace("Fm", "f")
                accordName.contains("Gm") -> accordName.replace("Gm", "g")
                else -> accordName
            }
        }

        /**
         * Only the first root letter found, in the order C, D, E, F, G, A, B, H, is replaced; "Am"
         * gives "LAm".
         */
        fun toSolfege(accordName: String): String {
            return when {
                accordName.contains("C") -> accordName.replace("C", "DO")
                accordName.contains("D") -> accordName.replace("D", "RE")
                accordName.contains("E") -> accordName.replace("E", "MI")
                accordName.contains("F") -> accordName.replace("F", "FA")
                accordName.contains("G") -> accordName.replace("G", "SOL")
                accordName.contains("A") -> accordName.replace("A", "LA")
                accordName.contains("B") -> accordName.replace("B", "SIb")
                accordName.contains("H") -> accordName.replace("H", "SI")
                else -> accordName
            }
        }

        fun toCanonicalAccord(
            userNotationAccordName: String,
            userNotation: SongLanguage
        ): String {
            val b = AccordTransposer(
                inputNotation = userNotation,
                userNotation = SongLanguage.EGerman
            )
            // Zero shift, so only the notation changes from the user's form to EGerman.
            return Chord(b, userNotationAccordName, 0).format(true, true)
        }

        /**
         * Maps only the five flat roots (German B is A#) to sharps; plain names and anything with
         * a suffix give null.
         */
        fun getEnharmonicEquivalent(accordName: String): String? {
            return when (accordName) {
                "Ab" -> "G#"
                "Eb" -> "D#"
                "Gb" -> "F#"
                "Db" -> "C#"
                "B" -> "A#"
                else -> null
            }
        }

        fun formatAccordNames(
            canonicalAccordNames: List<String>,
            userNotation: SongLanguage,
            withEnharmonic: Boolean
        ): List<String> {
            val b = AccordTransposer(
                inputNotation = SongLanguage.EGerman,
                userNotation = userNotation
            )
            return canonicalAccordNames.map { accName ->
                val chord = Chord(transposer = b, accord = accName)
                val formatted = chord.format(withoutBrackets = true, originalNotation = false)
                val enharmonic = getEnharmonicEquivalent(accName)
                // With an equivalent, the sharp spelling comes first, as "<sharp> / <original>",
                // both rendered in userNotation.
                if (withEnharmonic && enharmonic != null) {
                    val enhChord = Chord(transposer = b, accord = enharmonic)
                    "${enhChord.format(withoutBrackets = true, originalNotation = false)} / $formatted"
                } else {
                    formatted
                }
            }
        }

        fun formatCanonicalAccords(
            canonicalAccords: List<Accord>,
            userNotation: SongLanguage
        ): List<Accord> {
            val b = AccordTransposer(
                inputNotation = SongLanguage.EGerman,
                userNotation = userNotation
            )
            return canonicalAccords.map { accord ->
                val formatted = Chord(transposer = b, accord = accord.name)
                    .format(withoutBrackets = true, originalNotation = false)
                // copy keeps every other field of the Accord and replaces only the name.
                accord.copy(name = formatted)
            }
        }
    }

    // Номер ступени относительно тональности; X — нота вне списка
    private fun toProNotation(accordName: String): String {
        proKeyMapper?.let { pro ->
            val keyNote = pro.key
            // Gives the degree of the chord's first letter counted from the key note, wrapped
            // around the list and 1-based, with the rest of the name kept. For example, with seven
            // entries, key at index 3 and letter at index 1: 1 - 3 = -2, then +7 = 5, giving "6"
            // plus the suffix. Letters not in the list give "X" plus the suffix.
            pro.getDiatonicChords()?.let { keys ->
                val i = keys.indexOf(accordName[0])
                if (i >= 0) {
                    val acc = (i - keys.indexOf(keyNote))
                        .let { if (it < 0) it + keys.size else it}
                        .let { ((it) + 1).toString() + accordName.substring(1) }
                    return acc
                } else return "X" + accordName.substring(1)
            }
        }
        // Reached when there is no detector, or when it reports no diatonic chords.
        return accordName
    }

    /**
     * Notations without their own case only rewrite a leading "Hb" to "B".
     */
    private fun normalizeInput(accordName: String): String = when (inputNotation) {
        SongLanguage.EDefault, SongLanguage.EUnknown -> fromGermanNames(accordName)
        SongLanguage.ESpanish -> fromSolfege(accordName)
        SongLanguage.EPolish -> fromLowercaseMinor(accordName)
        else ->
            if (accordName.startsWith("Hb")) accordName.replace("Hb", "B")
            else accordName
    }

    private fun shiftSemitones(accordName: String, semitones: Int): String {
        var result = accordName
        // Negative offsets wrap upward within the octave: -2 becomes 10 steps.
        val steps = if (semitones < 0) semitones + NOTE_NAMES.size else semitones
        repeat(steps) {
            result = shiftOneSemitone(result)
            // "??" means the root was not recognised; stopping here keeps later steps from working
            // on it.
            if ("??" == result)
                return result
        }
        return result
    }

    private fun formatAccord(
        accordName: String,
        semitones: Int,
        canonical: Boolean
    ): String {
        val normalized = normalizeInput(accordName)
        // EPro names are not shifted, because their output is a degree relative to the detected
        // key.
        val shifted = if (userNotation != SongLanguage.EPro) {
            shiftSemitones(normalized, semitones)
        } else normalized

        // Canonical output stays in the internal B/H spelling, with no conversion to userNotation.
        if (canonical) return shifted

        return when (userNotation) {
            SongLanguage.EDefault -> toEnglishNames(shifted)
            SongLanguage.ESpanish -> toSolfege(shifted)
            SongLanguage.EPolish -> fromEnglishMinor(shifted)
            SongLanguage.EPro -> toProNotation(shifted)
            else -> shifted
        }
    }

    private fun isDigits(sequence: CharSequence): Boolean {
        for (char in sequence) {
            if (char in '0'..'9') {
                continue // Цифра, проверяем следующий символ
            } else {
                return false // Найден не-цифровой символ
            }
        }
        return true // Все символы - цифры (или последовательность пуста)
    }

    private fun shiftOneSemitone(accordName: String): String {
        var rem: String? = null
        var shift = "??"
        // Tries every prefix; because longer prefixes come later, the longest known prefix wins.
        // For "C#m7", "C" matches and then "C#" matches, so the result is "D" plus "m7", giving
        // "Dm7".
        accordName.forEachIndexed { index, c ->
            TRANSPOSE_STEPS[accordName.substring(0, index + 1)]?.let {
                rem = accordName.substring(index + 1)
                shift = it
            }
        }
        // If no prefix matched, shift is still "??" and rem is null, so "??" is returned.
        return if (rem == null || rem!!.isEmpty()) shift
        else shift + rem.orEmpty()
    }

    fun applyProKeyOffsets(
        text: List<String>,
        maxCapo: Int
    ) {
        // Does nothing for any other notation.
        if (this.userNotation == SongLanguage.EPro)
            proKeyMapper?.detectKey(text, maxCapo)
    }

    fun getTransposeOptions(firstAccord: String): List<String> {
        return if (userNotation == SongLanguage.EPro) {
            proKeyMapper!!.getKeyLabels()
        } else
            buildList {
                // Builds twelve labels for offsets -5..6. Index i maps to (i + 7) % 12 upward
                // steps, so i = 0 gives 7 steps (the same pitch class as -5), and i = 5 gives 0. A
                // "+" prefix marks positive offsets and a space marks zero; for "C", i = 7 gives
                // "+ 2    (D)".
                for (i in 0..11) {
                    val shift = i.let {
                        if (it in 0..4) "" else if (it == 5) " " else "+"
                    } + " ${i - 5}    ".let {
                        "$it(${formatAccord(
                            accordName = firstAccord,
                            semitones = (i + 7) % 12,
                            canonical = false
                        )})"
                    }
                    add(shift)
                }
            }
    }

    fun isValidAccord(accordName: String): Boolean {
        val normalized = normalizeInput(accordName)
        if (normalized.isEmpty()) return false

        // Аккорд с басом через косую черту
        if (normalized.indexOf('/') > 0) {
            val chords = normalized.split("/").dropLastWhile { it.isEmpty() }
            if (chords.size != 2) return false
            return isValidAccord(chords[0]) && (isValidAccord(chords[1]) || isDigits(
                chords[1].replace("-", "")
            ))
        }
        if (KNOWN_NOTES.isEmpty()) return false
        KNOWN_NOTES.forEach {
            // Any text after a known root is accepted, so "Csus4" is valid.
            if (normalized.startsWith(it)) return true
        }
        return false
    }

    fun transpose(
        accordName: String,
        semitones: Int,
        canonical: Boolean
    ): String {
        // Аккорд с басом через косую черту
        if (accordName.contains("/")) {
            // Each half is shifted on its own: "Am/G" up 2 gives "Hm/A" in canonical form.
            // Anything other than exactly two parts gives "??".
            val chords = accordName.split("/").dropLastWhile { it.isEmpty() }
            if (chords.size != 2) return "??"
            return formatAccord(chords[0], semitones, canonical) +
                    "/" + formatAccord(chords[1], semitones, canonical)
        }
        return formatAccord(accordName, semitones, canonical)
    }
}
