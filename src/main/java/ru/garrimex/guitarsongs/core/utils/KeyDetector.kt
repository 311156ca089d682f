/*
 * Picks one of seven major keys, either from a given key number or by scoring the chords in a
 * song's lines. detectKeyByChords resets the shared keyScores table and feeds each line through a
 * ChordLineParser whose KeyScoringVisitor marks matching chords. It then takes the key row with
 * the highest total. The other getters read the chosen key back as labels, a row index or a list
 * of diatonic note letters.
 */
package ru.garrimex.guitarsongs.core.utils

class KeyDetector(var key: Char) {
    companion object {
        /**
         * All KeyDetector instances share this table through the companion. Each row is a key as
         * in keyChords and each column a chord degree; every cell holds 0, 1 or 10.
         */
        private val keyScores = Array(7) { IntArray(7) }

        val keyChords =
            arrayOf(
                arrayOf("C", "Dm", "Em", "F", "G", "Am", "Hdim"),
                arrayOf("D", "Em", "F#m", "G", "A", "Hm", "C#dim"),
                arrayOf("E", "F#m", "G#m", "A", "H", "C#m", "D#dim"),
                arrayOf("F", "Gm", "Am", "B", "C", "Dm", "Edim"),
                arrayOf("G", "Am", "Hm", "C", "D", "Em", "F#dim"),
                arrayOf("A", "Hm", "C#m", "D", "E", "F#m", "G#dim"),
                arrayOf("H", "C#m", "D#m", "E", "F#", "G#m", "A#dim")
            )

        val chordsByKey =
            hashMapOf(
                'C' to listOf('C', 'D', 'E', 'F', 'G', 'A', 'H'),
                'D' to listOf('D', 'E', 'F', 'G', 'A', 'H', 'C'),
                'E' to listOf('E', 'F', 'G', 'A', 'H', 'C', 'D'),
                'F' to listOf('F', 'G', 'A', 'B', 'C', 'D', 'E'),
                'G' to listOf('G', 'A', 'H', 'C', 'D', 'E', 'F'),
                'A' to listOf('A', 'H', 'C', 'D', 'E', 'F', 'G'),
                'H' to listOf('H', 'C', 'D', 'E', 'F', 'G', 'A')
            )
    }

    /**
     * Determines the key either from the given key number or, when it is 0,
     * by scoring the chords found in the text.
     */
    fun detectKey(
        text: List<String>,
        paramsKey: Int,
    ) {
        if (paramsKey != 0) {
            // Key numbers start at 1 and wrap: paramsKey 9 gives index 8 % 7 = 1, so key becomes
            // 'D'.
            key = keyChords[(paramsKey - 1) % keyChords.size][0][0]
        } else {
            detectKeyByChords(text)
        }
    }

    /**
     * Определение тональности по количеству диатонических нот
     */
    private fun detectKeyByChords(text: List<String>) {
        // Reset the scores of a previous detection
        for (i in keyScores.indices) {
            for (j in keyScores[i].indices) {
                keyScores[i][j] = 0
            }
        }

        // Initializes a new parser backed by our scoring visitor
        val parser = ChordLineParser(observer = KeyScoringVisitor())

        text.forEach { line ->
            parser.parseLine(line)
        }

        // Starting below zero lets row 0 win when every score is zero, and the strict comparison
        // keeps the earlier row on ties, so text with no chords gives 'C'. For example, Am, F, C
        // and G score the C row 10+10+10+1 = 31, which beats the F and G rows at 21 each.
        var keySum = -1
        keyScores.forEachIndexed { index, _ ->
            var rowSum = 0
            keyScores[0].indices.forEach { i ->
                rowSum += keyScores[index][i]
            }
            if (keySum < rowSum) {
                keySum = rowSum
                key = keyChords[index][0][0]
            }
        }
    }

    fun getKeyLabels(): List<String> =
        keyChords.indices.map { i ->
            val tonicEnglish = AccordTransposer.toEnglishNames(keyChords[i][0])
            val subdomEnglish = AccordTransposer.toEnglishNames(keyChords[i][3]) // IV
            val domEnglish = AccordTransposer.toEnglishNames(keyChords[i][4]) // V
            "$tonicEnglish (I=$tonicEnglish, IV=$subdomEnglish, V=$domEnglish)"
        }

    fun getDiatonicChords(): List<Char>? = chordsByKey[key]

    fun getKeyIndex(): Int {
        // Falls back to row 0 when key matches no tonic letter.
        val index = keyChords.indices.firstOrNull { index ->
            keyChords[index][0][0] == key
        } ?: 0
        return index
    }

    /**
     * Private visitor class that handles the musical key scoring logic.
     */
    private class KeyScoringVisitor : ChordLineParser.ParseListener {
        override fun onText(line: String) { /* Not needed for key detection */ }
        override fun onQuoted(line: String) { /* Not needed for key detection */ }
        override fun onSkip(index: Int) { /* Not needed for key detection */ }

        override fun onChord(accord: String) {
            // Trailing empty parts are dropped. Only a chord with exactly two remaining parts,
            // such as Am/G, scores both halves, so Am/ or A/B/C score nothing.
            if (accord.contains("/")) {
                val parts = accord.split("/")
                val contentParts = if (parts.any { it.isNotEmpty() }) {
                    val lastNonEmpty = parts.indexOfLast { it.isNotEmpty() }
                    parts.take(lastNonEmpty + 1)
                } else {
                    emptyList()
                }
                if (contentParts.size == 2) {
                    scoreAccord(contentParts[0])
                    scoreAccord(contentParts[1])
                }
            } else {
                scoreAccord(accord)
            }
        }

        private fun scoreAccord(s: String) {
            for (i in keyChords.indices) {
                for (j in keyChords[i].indices) {
                    val keyChord = keyChords[i][j]
                    // Plain and sharp roots must not be followed by m or #, so C matches neither
                    // Cm nor C#. Longer names such as Am or Hdim match by prefix.
                    if (keyChord.length == 1 || (keyChord.length == 2 && keyChord[1] == '#')) {
                        if (s.startsWith(keyChord) && !s.startsWith("${keyChord}m") &&
                            !s.startsWith("${keyChord}#")
                        ) {
                            // Scores are set, not added. A tonic, IV or V chord (columns 0, 3, 4)
                            // counts 10 and any other diatonic chord counts 1, however often it
                            // appears.
                            keyScores[i][j] = if (j == 0 || j == 3 || j == 4) {
                                10
                            } else {
                                1
                            }
                        }
                    } else {
                        if (s.startsWith(keyChord)) {
                            keyScores[i][j] = if (j == 0 || j == 3 || j == 4) {
                                10
                            } else {
                                1
                            }
                        }
                    }
                }
            }
        }
    }
}
