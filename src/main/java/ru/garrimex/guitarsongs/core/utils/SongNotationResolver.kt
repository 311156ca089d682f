package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.utils.SongTextSplitter.SplittedSong

/**
 * Координатор определения и транспонирования нотации песни.
 * Подготавливает [AccordTransposer] для дальнейшего парсинга.
 *
 * Если notation == EUnknown, автоматически определяет нотацию
 * по аккордам с помощью [NotationDetector].
 * Иначе использует указанную нотацию.
 * Затем передаёт транспонеру строки песни и сдвиг тональности.
 */
class SongNotationResolver(private val defaultUserNotation: SongLanguage) {
    /**
     * Анализирует строки текста песни для определения нотации аккордов.
     * @param record строки текста песни для анализа.
     */
    private fun detectNotation(record: List<String>): AccordTransposer {

        val detector = NotationDetector(defaultUserNotation)
        val parser = ChordLineParser(detector)
        for(s in record) {
            // Stops only between lines; inside one line every matching chord overwrites the
            // result, so the last match in that line wins.
            if (detector.result.inputNotation != SongLanguage.EUnknown)
                break
            parser.parseLine(s)
        }
        // No chord matched any pattern, so the notation from the detector's user setting is used.
        // ESpanish is replaced by EDefault there.
        if (detector.result.inputNotation == SongLanguage.EUnknown) {
            val userNotation = detector.result.userNotation
            return detector.resultFor(if(userNotation == SongLanguage.ESpanish) SongLanguage.EDefault else userNotation)
        }
        return detector.result
    } // detectNotation()

    /**
     * Подготавливает транспонер к парсингу текста песни.
     * @param song результат разбиения текста песни.
     * @return [AccordTransposer], настроенный для парсинга.
     */
    fun parseSong(song: SplittedSong): AccordTransposer {
        // An explicit notation in the song skips detection entirely.
        val transposer: AccordTransposer =
            if (song.notation == SongLanguage.EUnknown)
                detectNotation(song.textLines)
            else
                // установлена нотация
                AccordTransposer(song.notation, defaultUserNotation)

        // Key offsets are applied whether the notation was detected or given.
        transposer.applyProKeyOffsets(song.textLines, song.transposeNum)
        return transposer

    } // parseSong(song: SplittedSong)

    /**
     * Внутренний класс для автоматического определения нотации аккордов.
     *
     * Реализует [ChordLineParser.ParseListener] для парсинга строк и сравнения
     * распознанных аккордов с паттернами нотаций.
     *
     * **Алгоритм определения ([onChord]):**
     * 1. `Bb` → [EDefault], `H` → [EGerman].
     * 2. `DO`, `RE`, `MI`, `FA`, `SOL`, `LA`, `SI`, `Do`, `Re`, `Mi`, `Fa`, `Sol`, `La`, `Si`
     *    (исключая Fadd, Faug) → [ESpanish].
     * 3. `a`, `b`, `h`, `c`, `d`, `e`, `f`, `g` (строчные) → [EPolish].
     *
     * Результат хранится в [result]. При неудачном определении
     * используется нотация пользователя или [EDefault].
     */
    internal class NotationDetector(
        private val defaultUserNotation: SongLanguage
    ) : ChordLineParser.ParseListener {

        /**
         * Stays EUnknown until some chord matches; detectNotation relies on that to know nothing
         * was found.
         */
        private var detected = AccordTransposer(
            SongLanguage.EUnknown,
            defaultUserNotation
        )

        /**
         * Order matters: "Bb" and "H" are checked before the solfege names. Chords starting with
         * an uppercase A–G otherwise leave the result unchanged.
         */
        override fun onChord(accord: String) {
            // только заглавные жесткие
            if (accord.startsWith("Bb")) {
                detected = resultFor(SongLanguage.EDefault)
                return
            } else if (accord.startsWith("H")) {
                detected = resultFor(SongLanguage.EGerman)
                return
            }

            if (accord.startsWith("DO") || accord.startsWith("RE")
                || accord.startsWith("MI") || accord.startsWith("FA")
                || accord.startsWith("SOL") || accord.startsWith("LA")
                || accord.startsWith("SI") || accord.startsWith("Do")
                || accord.startsWith("Re") || accord.startsWith("Mi")
                || accord.startsWith("Fa") || accord.startsWith("Sol")
                || accord.startsWith("La") || accord.startsWith("Si")
            ) {
                // сольфеджио
                if (accord.startsWith("Fadd") || accord.startsWith("Faug")) {
                    // англ нотация
                } else {
                    detected = resultFor(SongLanguage.ESpanish)
                    return
                }

            } else if ((accord.startsWith("a") || accord.startsWith("b")
                        || accord.startsWith("h") || accord.startsWith("c")
                        || accord.startsWith("d") || accord.startsWith("e")
                        || accord.startsWith("f") || accord.startsWith("g")
                        )){
                    detected = resultFor(SongLanguage.EPolish)
                    return
            }

        } // onChord

        override fun onText(line: String) {
        }

        override fun onQuoted(line: String) {
        }

        override fun onSkip(count: Int) {
        }

        val result: AccordTransposer
            get() = detected

        fun resultFor(inputNotation: SongLanguage): AccordTransposer =
            AccordTransposer(
                inputNotation,
                defaultUserNotation
            )
    } // SongNotationResolver.NotationDetector
} // SongNotationResolver
