/*
 * Turns song texts into lists of display lines that fit a given pixel width, using drawer to
 * measure text. splitSong gathers the author, the name and the text (optionally with the notes in
 * front), then wrapText walks the text line by line: it trims each line, classifies it with
 * parseTagState, breaks it into pieces with splitLines and filters each piece through removeTags.
 * A markup line that wraps is held back and interleaved piece by piece with the plain line that
 * follows it. stripTags and the margins are instance fields that splitSong sets before wrapping,
 * so one instance should not serve overlapping calls.
 */
package ru.garrimex.guitarsongs.core.utils

import kotlin.math.max
import ru.garrimex.guitarsongs.core.entities.GsAuthor
import ru.garrimex.guitarsongs.core.entities.Song
import ru.garrimex.guitarsongs.core.entities.SongAuthor
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.graphics.FloatRect

class SongTextSplitter(private val drawer: ChordRenderer) {
    /**
     * One song ready for display, made of fields copied from the song and author plus the wrapped
     * lines; transposeNum is 0 when the song stores none.
     */
    data class SplittedSong(
        val guid: String,
        val authorName: String,
        val songName: String,
        val notation: SongLanguage,
        val transposeNum: Int,
        val textLines: List<String>
    )

    companion object {
        const val MAX_LINES: Int = 8
    }

    /**
     * splitSong overwrites these on every call; it raises each margin to at least 12, and only the
     * left and right margins narrow the wrap width here.
     */
    private var stripTags = true
    private var marginTop: Int = 12
    private var marginLeft: Int = 12
    private var marginBottom: Int = 12
    private var marginRight: Int = 12

    /**
     * Returns null for an empty line, or when a '>' is followed by some other character before any
     * further '<'. It returns true for a line that starts with '>' or holds any '<' or '>', and
     * false for a line with neither. Spaces and parentheses are skipped, so "<Am C>" gives true,
     * "Am <C> la" gives null because 'l' follows '>', and "la la" gives false.
     */
    private fun parseTagState(s: String): Boolean? {
        if (s.isEmpty()) {
            return null
        }

        if (s[0] == '>') {
            return true
        }

        var result: Boolean? = null

        for (i in s.indices) {
            when (s[i]) {
                '<' -> {
                    result = true
                }
                ' ' -> {}
                '(' -> {}
                ')' -> {}
                '>' -> {
                    result = false
                }
                else -> {
                    if (result == false) {
                        return null
                    }
                }
            }
        }

        // A final state of false still yields true here, so any bracket seen marks the line as
        // markup.
        return if (result != null) true else false
    }

    // true when some '<' has no '>' after it
    private fun hasBalancedTags(s: String): Boolean {
        var startTag: Int = 0
        var endTag: Int

        while (true) {
            startTag = s.indexOf('<', startTag)

            if (startTag < 0) {
                return false
            }

            endTag = s.indexOf('>', startTag)
            if (endTag < 0) {
                break
            }

            // The search resumes from the '>', so the next '<' must come after it.
            startTag = endTag
        }

        return true
    }

    private fun removeTags(_s: String): String? {
        if (stripTags) {
            return _s
        }

        var s = _s

        var changed = false

        if (s.isEmpty() || s[0] != '>') {
            while (true) {
                val startTag = s.indexOf('<', 0)
                val endTag = s.indexOf('>', 0)

                // The scan always starts from index 0, so "a>b<c" stops here at once because its
                // first '>' comes before its '<'.
                if (startTag < 0 || endTag <= startTag) {
                    break
                }

                // Each pass removes the first pair, so "x<Am>y<C>z" becomes "xy<C>z" and then
                // "xyz".
                s = s.substring(0, startTag) + s.substring(endTag + 1)

                changed = true
            }
        } else if (!s.startsWith("@pause", 1)) {
            // lines starting with '>' are dropped unless "@pause" follows
            s = ""
            changed = true
        }

        if (changed) {
            var processing = true
            var trimming = false

            var l = 0
            var r = s.length - 1

            // keep the line only if something besides blanks and special symbols is left
            while (processing && l <= r) {
                // l moves forward to the first kept character, then r moves back to the last one;
                // the trimmed span only tests for emptiness, and the untrimmed s is what is
                // returned.
                val index = if (trimming) r else l

                val spaceOrSpecialSymbol = if (s[index] > ' ' && !Chord.SPECIAL_SYMBOLS.contains(s[index].toString())) false else true

                if (!trimming) {
                    if (spaceOrSpecialSymbol) {
                        l++
                    } else {
                        trimming = true
                    }
                } else {
                    if (!spaceOrSpecialSymbol) {
                        processing = false
                    } else {
                        r--
                    }
                }
            }

            val rs = s.subSequence(l, r + 1).toString()

            if (rs.isNotEmpty()) {
                return s
            } else {
                return null
            }
        } else {
            return s
        }
    }

    /**
     * Drops trailing spaces but never the first character, so "ab  " becomes "ab" and "   "
     * becomes " ".
     */
    private fun trimTrailingSpaces(s: String): String {
        val toRemove: MutableList<Int> = mutableListOf()
        var i = s.length - 1

        while (i > 0 && s[i] == ' ') {
            toRemove.add(i)
            i--
        }

        if (toRemove.size < 1) {
            return s
        } else {
            return s.substring(0, s.length - toRemove.size)
        }
    }

    /**
     * Moves a break index back to the nearest space or '<' at index 2 or more, so that separator
     * starts the next piece. If none is found, the index is kept; an index at or past the end
     * yields the length.
     */
    private fun findBreakPoint(s: String, bpi: Int): Int {
        if (bpi >= s.length) {
            return s.length
        }

        var i = bpi

        while (i > 1) {
            if (s[i] == ' ' || s[i] == '<') {
                return i
            }

            i--
        }

        return bpi
    }


    private fun wrapText(text: String, width: Int): List<String> {
        // A width that leaves no room between the margins gives an empty list, which makes
        // splitSong return null.
        if (width <= marginLeft + marginRight) { return listOf() }

        val result: MutableList<String> = mutableListOf()
        var lines: String = text

        if (text.contains("\t")) {
            lines = text.replace('\t', ' ')
        }

        if (lines.contains("\r")) {
            lines = lines.replace('\r', ' ')
        }

        // markup wrapped into several lines, held back to be interleaved with the next line
        var innerMarkups: List<String>? = null

        // Empty lines after the last non-empty one are dropped; if no line has text, nothing is
        // looped over and only the final "" is returned.
        val linesList: List<String> = lines.split("\n")
        val lastNotEmptyLineIdx: Int = linesList.indexOfLast { it.isNotEmpty() }
        val filteredLinesList = if (lastNotEmptyLineIdx >= 0) linesList.take(lastNotEmptyLineIdx + 1) else listOf<String>()

        for (line in filteredLinesList) {
            val preparedLine = trimTrailingSpaces(line)
            // Each piece must fit the width minus both margins and a further 10.
            var textLines: List<String> = splitLines(preparedLine, width - marginLeft - marginRight - 10)

            val tagState = parseTagState(preparedLine)

            // For a markup line, any held markup is emitted first; markup that wraps onto several
            // pieces is held back for the next line.
            if (tagState == true) {
                innerMarkups?.let {
                    result += it
                }

                innerMarkups = null

                if (textLines.size > 1) {
                    innerMarkups = textLines

                    continue
                } else {
                    result += textLines

                    continue
                }
            } else if (tagState == false) {
                innerMarkups?.let {
                    var textLength = 0

                    for (i in textLines.indices) {
                        if (i < it.size) {
                            result.add(it[i])
                            textLength = it[i].length
                        } else {
                            textLength = 0
                        }

                        val isLastInnerMarkup = i + 1 == textLines.size

                        // Leftover markup pieces go before the last text piece, which resets
                        // textLength to 0 so that no padding is applied.
                        if (isLastInnerMarkup) {
                            for (j in i+1 until it.size) {
                                result.add(it[j])
                                textLength = 0
                            }
                        }

                        val necessaryPadding = textLength - textLines[i].length
                        val totalPadding = necessaryPadding + 1

                        // When the last markup piece is at least as long as its text piece, spaces
                        // are inserted after its first character: markup of length 7 over text of
                        // length 5 gives 7 - 5 + 1 = 3 spaces.
                        if (isLastInnerMarkup && textLength > 0 && totalPadding > 0) {
                            val lastListEl = result.removeAt(result.size - 1)
                            val first = lastListEl[0].toString() + " ".repeat(totalPadding)

                            result.add(first + lastListEl.substring(1))
                        }

                        result.add(textLines[i])
                    }
                } ?: run {
                    result += textLines
                }

                innerMarkups = null

                continue
            } else if (tagState == null) {
                innerMarkups?.let {
                    result += it
                }

                innerMarkups = null

                result += textLines

                continue
            }
        }

        innerMarkups?.let {
            result += it
        }

        // The list always ends with an empty line, so it is never empty once the width check has
        // passed.
        result += ""

        return result.toList()
    }

    /**
     * Recursively cuts a line into pieces that fit maxWidth as measured by drawer; each piece
     * passes through removeTags, which can drop it.
     */
    private fun splitLines(text: String, maxWidth: Int): List<String> {
        val result: MutableList<String> = mutableListOf()
        // very long lines are cut before measuring
        var s = if (text.length > 1000) text.substring(0, minOf(text.length, 2000)) else text

        if (drawer.measureText(s) <= maxWidth) {
            removeTags(s)?.let {
                result += it
            }

            return result
        }

        // The renderer's break index is moved back to a space or '<', so that words and tag
        // openings stay whole.
        val firstBreakPoint = drawer.findLineBreak(s, maxWidth)
        val breakPoint = findBreakPoint(text, firstBreakPoint)

        var right = s.substring(0, breakPoint)
        var remaining = s.substring(breakPoint)

        // A head starting with '>' passes that marker on to the tail, so every continuation is
        // handled by removeTags like the first piece.
        if (right[0] == '>') {
            removeTags(right)?.let {
                 result.add(it)
            }

            val rights = splitLines(">$remaining", maxWidth)

            result.addAll(rights)

            return result.toList()
        } else {
            val innerMarkupExists = hasBalancedTags(right)

            // When the head leaves a '<' open, the head is closed with '>' and the tail is
            // reopened with '<', so each side holds a whole pair: "<Am C" and " G>" become "<Am
            // C>" and "< G>".
            if (innerMarkupExists) {
                removeTags("${right}>")?.let {
                     result.add(it)
                }

                val rights = splitLines("<$remaining", maxWidth)

                result.addAll(rights)

                return result.toList()
            }
        }

        removeTags(right)?.let {
            result.add(it)
        }

        var rights = splitLines(remaining, maxWidth)

        result.addAll(rights)

        return result.toList()
    }

    /**
     * Splits the songs in their given order and leaves out every song for which splitSong returns
     * null.
     */
    fun splitSongs(sas: List<SongAuthor>, stripTags: Boolean, withNotes: Boolean, width: Int, margins: FloatRect) : List<SplittedSong> {
        val result: MutableList<SplittedSong> = mutableListOf()

        sas.forEach {
            val splittedSong = splitSong(it, stripTags, withNotes, width, margins)

            splittedSong?.let {
                result.add(it)
            }
        }

        return result
    }

    /**
     * Returns null when the author, the author's name or the song is missing, or when the width
     * leaves no room after the margins.
     */
    fun splitSong(sa: SongAuthor, stripTags: Boolean, withNotes: Boolean, width: Int, margins: FloatRect): SplittedSong? {
        val a: GsAuthor = sa.getAuthor() ?: return null
        val aName: String = a.name ?: return null
        val s: Song = sa.getSongOrNull() ?: return null

        // removeTags and wrapText read these fields, so they must be set before wrapping starts.
        this.stripTags = stripTags

        // Margins below 12, negative ones included, are raised to 12; toInt truncates any
        // fractions.
        marginTop = max(margins.top.toInt(), 12)
        marginLeft = max(margins.left.toInt(), 12)
        marginBottom = max(margins.bottom.toInt(), 12)
        marginRight = max(margins.right.toInt(), 12)

        val ss = s.sed
        // The notes are placed first, separated from the text by a blank line, only when they are
        // present and not blank.
        val txt = if ((withNotes)) {
            val notes = if (ss.hasNotes) ss.notes else ""
            val nt = if (notes.isBlank()) s.text else notes + "\n\n" + s.text

            nt
        } else s.text
        val textLines = wrapText(txt, width)

        if (textLines.isEmpty()) { return null }

        return SplittedSong(s.guid.toString(), aName, s.name, s.notation, if (ss.hasTransposeNum) ss.transposeNum else 0, textLines)
    }
}
