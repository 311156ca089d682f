package ru.garrimex.guitarsongs.core.utils

/**
 * Парсер аккордных строк.
 *
 * Распределяет аккордные строки на лексемы, которые передаёт listener [ParseListener].
 *
 * **Ответственность парсера:**
 * - Извлечение кавычек `` `...` ``.
 * - Обработка строк: `>` в начале (аккорды), `&` в начале (текст), `<` в конце (аккорды).
 * - Обработка скобок `<...>` с рекурсивным парсингом аккордов.
 * - Разбиение аккордной строки на отдельные аккорды по разделителям.
 *
 * **Чего парсер НЕ делает:**
 * - Не транспонирует аккорды (это делает [AccordTransposer]).
 * - Не определяет автоматически нотацию аккордов.
 */
class ChordLineParser(
    private val observer: ParseListener
) {
    /**
     * Listener обратных вызовов от парсера.
     */
    interface ParseListener {
        /**
         * Вызывается при обнаружении символа, который нужно пропустить.
         * @param count количество пропускаемых символов (обычно 1).
         */
        fun onSkip(count: Int)

        /**
         * Вызывается при обнаружении обычного текста.
         * @param text фрагмент текста.
         */
        fun onText(text: String)

        /**
         * Вызывается при обнаружении текста в обратных кавычках.
         * @param text содержимое кавычек.
         */
        fun onQuoted(text: String)

        /**
         * Вызывается при обнаружении аккорда.
         * @param accord аккорд (со всеми модификаторами).
         */
        fun onChord(accord: String)
    }

    companion object {
        /** Разделители аккордов. */
        private val SEPARATORS = charArrayOf(' ', '|', '>', '\u00A0', '(', ')', ',', '[', ']', '·')

        /**
         * Пропускает разделители начиная с указанного индекса.
         * @return индекс первого символа, не являющегося разделителем,
         *         или -1 если вся строка состоит из разделителей.
         */
        private fun String.skipSeparators(startIndex: Int = 0): Int {
            // Returns -1 both when only separators remain and when startIndex is at or past the
            // end, e.g. for an empty string.
            var i = startIndex
            outer@ while (i < this.length) {
                for (sep in SEPARATORS) {
                    if (this[i] == sep) {
                        i++
                        continue@outer
                    }
                } // for sep
                return i
            } // while i
            return -1
        } // skipSeparators

        private fun String.findFirstSeparator(): Int =
            SEPARATORS.map { sep ->
                this.indexOf(sep)
            }.filter { it >= 0 }.minOrNull() ?: -1

    } // companion object

    /**
     * Парсит одну строку гитарной песни и распределяет лексемы в listener.
     *
     * Алгоритм:
     * 1. Пропускает пустые строки.
     * 2. Строка, начинающаяся с `>`, — обрабатывается как строка аккордов.
     * 3. Строка, начинающаяся с `&`, — отдельная строка текста.
     * 4. Строка, заканчивающаяся на `<`, — обрабатывается как строка аккордов.
     * 5. Прочие строки — парсятся на скобки `<...>`, текст, кавычки.
     *
     * @param line строка аккордной песни для парсинга.
     */
    fun parseLine(line: String) {
        // An empty line produces no listener calls at all.
        if (line.isEmpty())
            return

        if (line[0] == '>') {
            // Аккорды надо выбрать и показать как аккорды
            observer.onSkip(1)
            parseChordRun(line.substring(1))
            return
        }

        if (line[0] == '&') {
            observer.onSkip(1)
            // текст надо прочесть до конца и вывести
            observer.onQuoted(line.substring(1)
            )
            return
        }

        // todo результат проверить через тесты
        if (line[line.length - 1] == '<') {
            // The trailing '<' is dropped without an onSkip call, unlike the leading '>'.
            parseChordRun(line.substring(0, line.length - 1))
            return
        }

        // Строка обычная, парсится в обычном режиме
        parseBrackets(line)
    }

    /**
     * Разбирает аккордную строку, выделяя отдельные аккорды.
     *
     * Используется для парсинга:
     * - Строк, начинающихся с `>`.
     * - Строк, заканчивающихся на `<`.
     * - Аккордов в скобках `<...>`.
     *
     * @param text строка с аккордами для парсинга.
     */
    private fun parseChordRun(text: String) {
        if (text.isEmpty()) return

        // Each pass reports the separators first, then one chord: " Am C" gives onText(" "),
        // onChord("Am"), onText(" "), onChord("C").
        var textRest = text
        while (textRest.isNotEmpty()) {
            val aStart = textRest.skipSeparators(0)
            if (aStart < 0) {
                // Строка заканчивается разделителями
                this.parseBackticks(textRest)
                return
            }
            if (aStart > 0) {
                this.parseBackticks(textRest.substring(0, aStart))
                textRest = textRest.substring(aStart)
            }

            var aEnd = textRest.findFirstSeparator()
            if (aEnd < 0)
                // разделитель не найден, аккорд идёт до конца строки
                aEnd = textRest.length

            // '`' is not a separator, so a backtick inside a chord run stays part of the chord.
            observer.onChord(textRest.substring(0, aEnd))
            if (aEnd >= textRest.length)
                // конец строки с аккордом
                break
            // Продолжаем разбор
            textRest = textRest.substring(aEnd)
        }
    } // parseChordRun

    /**
     * Парсит строку с учётом скобок `<...>` для аккордов.
     *
     * Содержимое между `<` и `>` рассматривается как аккорды,
     * которые парсятся через [parseChordRun].
     *
     * @param text строка для парсинга.
     */
    private fun parseBrackets(text: String) {
        if (text.isEmpty()) return

        var textRest = text
        // находим первую скобку
        val firstBracket = text.indexOf('<')
        if (firstBracket >= 0) {
            if (firstBracket > 0) {
                parseBackticks(text.substring(0, firstBracket))
                textRest = text.substring(firstBracket)
            }
            
            // Ищем первую пару <>
            val m1 = textRest.indexOf('<')
            var m2 = textRest.indexOf('>')
            // позиция сразу после открывающей скобки
            val s = m1 + 1
            // '>' стоит раньше '<' или скобки пустые: все '>' заменяются на '-'
            while (m2 <= s && m2 >= 0) {
                textRest = Regex("\\>").replace(textRest, "-")
                m2 = textRest.indexOf('>')
            }
            // найдена пара <...>, содержимое парсится как аккорды
            if (m2 > s) {
                // The bracket characters themselves are reported only as skips, once for '<' and
                // once for '>'.
                observer.onSkip(1)
                parseChordRun(textRest.substring(s, m2))
                observer.onSkip(1)
                // скобки разобрали, повторяем для остатка строки
                parseBrackets(textRest.substring(m2 + 1))
                return
            }
            // < без >, парсится как текст
            parseBackticks(textRest.substring(m1))
            return
        }
        // до конца строки одни обычные символы
        parseBackticks(text)

    } // parseBrackets

    /**
     * Парсит строку с учётом обратных кавычек `` `...` ``.
     *
     * Содержимое между кавычками передаётся [ParseListener.onQuoted],
     * остальное — [ParseListener.onText].
     * Если количество кавычек нечётное — вся строка в [ParseListener.onText].
     *
     * @param text строка для парсинга.
     */
    private fun parseBackticks(text: String) {
        if (text.isEmpty()) return

        // находим пару кавычек ``
        var s: Int
        // With an odd number of backticks none are paired, and the whole text, backticks included,
        // goes to onText.
        if ((text.count { it == '`' } % 2) == 0) {
            // четное число кавычек
            val m1 = text.indexOf('`')
            if (m1 >= 0) {
                s = m1 + 1
                val m2 = text.indexOf('`', s)
                // An empty pair "``" fails this check, and the whole text, including any later
                // pairs, falls through to onText.
                if (m2 >= 0 && s < m2) {
                    // This can be onText("") when the text starts with a backtick.
                    observer.onText(text.substring(0, m1))
                    observer.onSkip(1)
                    observer.onQuoted(text.substring(s, m2))
                    observer.onSkip(1)

                    // продолжаем парсинг с учётом кавычек
                    this.parseBackticks(text.substring(m2 + 1))
                    return
                }
            }
        }

        // кавычки ` оставляются как есть
        observer.onText(text)

    } // parseBackticks


}
