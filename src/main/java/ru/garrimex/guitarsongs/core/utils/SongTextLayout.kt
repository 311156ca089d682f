/*
 * Lays out a song on one or more Painter canvases: an optional page number, a header with author
 * and song name, a row-wrapped list of chord diagrams before or after the lyrics, and the lyric
 * lines with inline chords. configure must run before renderSong, because it sets the lateinit
 * renderer and canvas and the margins that all drawing uses. renderSong feeds each text line to a
 * ChordLineParser. Its callbacks send plain text to drawLyricSegment and chord tokens to
 * drawChord, and both advance a shared x position. When the text outgrows a page, the listener is
 * asked for a new canvas; if it gives none, the layout continues in another column or further down
 * the same canvas.
 */
package ru.garrimex.guitarsongs.core.utils

import kotlin.math.abs
import ru.garrimex.guitarsongs.core.entities.ChordNameUtils
import ru.garrimex.guitarsongs.core.entities.enums.AccordsPrintMode
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.entities.enums.SongLanguage
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.graphics.ColorName
import ru.garrimex.guitarsongs.core.graphics.FloatRect
import ru.garrimex.guitarsongs.core.graphics.Painter
import ru.garrimex.guitarsongs.core.graphics.Size2
import ru.garrimex.guitarsongs.core.model.AppSettings
import ru.garrimex.guitarsongs.core.screens.accordlist.AccordImageFactory

/**
 * The notation and chord separation settings are read once from appPreferences at construction, so
 * later changes to the settings are not seen by this instance.
 */
class SongTextLayout(

    private val accordImageFactory: AccordImageFactory,
    appPreferences: AppSettings
)  {


    /**
     * Pairs a chord name with the layout string passed to the diagram factory. Equality and hash
     * code use both fields, so two entries match only when name and layout are both equal.
     */
    class Accord(val name: String, val layout: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Accord) return false

            if (name != other.name) return false
            if (layout != other.layout) return false

            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + layout.hashCode()
            return result
        }

        override fun toString(): String {
            return "Accord(name=$name, layout=$layout)"
        }
    }


    /**
     * Every method has a default, so implementers override only what they need. A null from
     * nextCanvas means there is no further canvas: the lyrics then move to another column or lower
     * on the same canvas, and the chord list stops.
     */
    interface LayoutListener {
        fun nextCanvas(): Painter? = null
        fun drawChord(x: Int, y: Int, right: Int, bottom: Int, chord: Chord) {}
        fun drawPause(x: Int, y: Int, pause: Int) {}
    }

    private var showText = false
    private var showHeader = false
    private var showPageNumbers = false
    /**
     * 0 means left-aligned; any other value right-aligns the header and lyric lines against the
     * right edge.
     */
    private var alignment = 0
    private var chordsAfterLyrics = false
    private var instrument = InstrumentType.EAcousticGuitar

    private val chordNotation: SongLanguage = appPreferences.userNotation
    private val chordSeparation: AccordsPrintMode = appPreferences.printLayouts

    private val pageNumberFontSize = 12F

    private var topMargin = 12
    private var leftMargin = 12
    private var bottomMargin = 12
    private var rightMargin = 12

    private lateinit var drawer: ChordRenderer
    private lateinit var currentCanvas: Painter
    private var pageNumber = 0
    /**
     * Width debt, counted in characters, left over when a formatted chord is longer than its
     * source token. Later whitespace-only lyric runs and chord padding are shortened to pay it
     * back. It is reset at each lyric line and each chord-list row.
     */
    private var pendingSpaces = 0
    /**
     * columnTop and columnLeft mark the origin of the current text column. columnTop can go beyond
     * the page height when the layout continues on the same canvas.
     */
    private var columnTop: Int = 0
    private var columnLeft = 0

    /**
     * renderSong applies the song to this cache before any chord is drawn.
     */
    val parser = ChordCache(chordNotation)


    fun configure(
        drawer: ChordRenderer, canvas: Painter, margins: FloatRect, alignment: Int,
        showSongText: Boolean, showHeader: Boolean, showPageNumbers: Boolean, chordsAfterLyrics: Boolean,
        instrument: InstrumentType
    ) {
        this.currentCanvas = canvas

        // Reserves one line at the page number font size above the text. The line height is
        // measured at size 12 and the old size is then restored, so the caller's font size is
        // unchanged.
        var topTextMargin = 0
        if (showPageNumbers) {
            val oldFontSize = drawer.getFontSize()
            drawer.setFontSize(pageNumberFontSize)
            topTextMargin = drawer.getLineHeight()
            drawer.setFontSize(oldFontSize)
        }
        pageNumber = 0
        // Each margin is at least 12, and the top one also gets the page number line. Example:
        // margins.top 5 and a page number line height of 15 give 12 + 15 = 27.
        this.topMargin = Math.max(margins.top.toInt(), 12) + topTextMargin
        this.leftMargin = Math.max(margins.left.toInt(), 12)
        this.bottomMargin = Math.max(margins.bottom.toInt(), 12)
        this.rightMargin = Math.max(margins.right.toInt(), 12)

        this.drawer = drawer
        this.showText = showSongText
        this.showHeader = showHeader
        this.showPageNumbers = showPageNumbers
        this.alignment = alignment
        this.chordsAfterLyrics = chordsAfterLyrics
        this.instrument = instrument
    }


    /**
     * Draws one chord token with currY as the text baseline and returns how far x should advance.
     * Tokens that ChordNameUtils.isAccord accepts are drawn as plain text. Parsed chords are
     * reported to the listener with a padded box around them. A pause returns the full canvas
     * width, which pushes any later segment on that line past the right edge.
     */
    private fun drawChord(listener: LayoutListener, currX: Int, currY: Int, accord: String): Int {

        if (accord.isEmpty()) {
            return 0
        }

        if (ChordNameUtils.isAccord(accord)){
            drawer.drawText(currentCanvas, accord, currX, currY)
            return drawer.measureText(accord)
        }


        val chord = parser.userChord(accord)
        val chordAsText = chord.format(false, false)

        val chordTextWidth = drawer.measureText(chordAsText)

        val chordBitmapHeight = currY
        var chordBitmapLeft = currX
        val chordBitmapTop: Int
        val chordBitmapRight: Int
        val chordBitmapBottom: Int
        val metrics = drawer.getFontMetrics()
        // The box is widened by half the font's top extent and raised by a quarter of that.
        // Example: metrics.top of -16 gives margin 8 and bitmapMargin 2, so at (100, 50) the box
        // starts at x 92 and y 50 - 16 - 2 = 32.
        val margin = abs(metrics.top.toInt()) / 2
        val descent = metrics.left
        val bitmapMargin = margin / 4

        chordBitmapLeft -= margin
        chordBitmapTop = chordBitmapHeight + metrics.top.toInt() - bitmapMargin

        val chordPause = chord.pauseNumber
        // A pause is reported to the listener and drawn as a centered label instead of the chord.
        if (chordPause > 0) {
            listener.drawPause(chordBitmapLeft, chordBitmapTop, chordPause)
            val pauseText = "--- PAUSE $chordPause ---"
            val pauseWidth = currentCanvas.width
            val pauseX = (pauseWidth - drawer.measureText(pauseText)) / 2
            drawer.drawText(currentCanvas, pauseText, pauseX, chordBitmapHeight, true)
            return pauseWidth
        }

        chordBitmapRight = currX + chordTextWidth + margin
        chordBitmapBottom = (chordBitmapHeight + descent + bitmapMargin).toInt()

        if (chord.isChord()) {
            drawer.drawChord(currentCanvas, chordAsText, currX, currY)
            listener.drawChord(chordBitmapLeft, chordBitmapTop, chordBitmapRight,
                    chordBitmapBottom, chord)
        } else {
            drawer.drawText(currentCanvas, chordAsText, currX, currY, true)
        }

        // A positive spacesCount means the token is longer than the formatted chord: the leftover,
        // after paying any pendingSpaces, is drawn as spaces. A negative one means the chord
        // overran, and the excess is added to pendingSpaces. Example: a 3-character token
        // formatted as 5 characters adds 2.
        var spacesCount = accord.length - chordAsText.length
        if (pendingSpaces > 0 && spacesCount > 0) {
            if (pendingSpaces >= spacesCount) {
                pendingSpaces -= spacesCount
                spacesCount = 0
            } else {
                spacesCount -= pendingSpaces
                pendingSpaces = 0
            }
        }
        if (spacesCount > 0) {
            val notOverlappedSpaces = " ".repeat(spacesCount)
            drawer.drawText(currentCanvas, notOverlappedSpaces, currX, currY, true)
            return chordTextWidth + drawer.measureText(notOverlappedSpaces)
        } else {
            pendingSpaces += -spacesCount
            return chordTextWidth
        }
    }


    /**
     * Draws chord diagrams in rows starting at currY and returns the y below the last row. Each
     * diagram is rowHeight * 4 tall, with its width scaled to keep the bitmap's aspect ratio. Its
     * chord name is drawn above it and reported to the listener.
     */
    private fun drawChordList(currY: Int, rowHeight: Int, chordsList: List<Accord>,
                              listener: LayoutListener): Int {

        if (chordsList.isEmpty()) {
            return currY
        }
        var currY = currY
        var currX = leftMargin
        pendingSpaces = 0

        val pageWidth = currentCanvas.width
        val pageHeight = currentCanvas.height
        val diagramBgColor = Color2(ColorName.Black)
        val diagramTextColor = Color2(ColorName.White)

        val diagramLabelHeight = rowHeight * 4
        var prevChord = ""
        for (accord in chordsList) {
            val prevCord = prevChord
            // Layouts the factory cannot render are skipped without updating prevChord.
            val currBitmap = accordImageFactory.createDiagram(instrument, accord.layout,
                    diagramBgColor, diagramTextColor) ?: continue

            // Example: rowHeight 20 gives a height of 80, so a 60 x 120 bitmap is drawn 40 wide.
            val currBitmapWidth = (diagramLabelHeight * currBitmap.width) / currBitmap.height

            val currChord = parser.songChord(accord.name)
            prevChord = currChord.format(true, false)
            // && binds tighter than ||. A new row therefore starts when the mode is EAllSeparated
            // and the chord differs from a non-empty previous one, or when the diagram would pass
            // the right margin. A new row moves down the diagram height plus two rows, which is
            // 120 in the example above.
            if (prevChord != prevCord && prevCord != "" &&
                    chordSeparation == AccordsPrintMode.EAllSeparated || currX > pageWidth - currBitmapWidth - rightMargin) {

                currX = leftMargin
                currY += diagramLabelHeight + rowHeight * 2
                pendingSpaces = 0
            }

            // If the row would cross the bottom margin, a fresh canvas restarts the rows below the
            // top margin; without one, the remaining chords are dropped.
            if (currY > pageHeight - diagramLabelHeight - bottomMargin) {
                val newCanvas = listener.nextCanvas()
                if (newCanvas != null) {
                    currentCanvas = newCanvas
                    currY = topMargin + rowHeight * 2
                    if (showPageNumbers) {
                        drawPageNumber()
                    }
                } else {
                    break
                }
            }

            val prevChordTextWidth = drawer.measureText(prevChord)
            val chordBitmapLeft = currX + rowHeight
            val chordBitmapTop = currY + diagramLabelHeight / 5
            val metrics = drawer.getFontMetrics()
            // chord name is centered over the diagram's left edge and raised above it
            val chordTextX = chordBitmapLeft - prevChordTextWidth / 2
            val chordTextY = (chordBitmapTop + metrics.top * 3 / 2).toInt()
            val chordBitmapRight = currX + rowHeight + prevChordTextWidth * 3 / 2
            val chordBitmapBottom = (currY + diagramLabelHeight / 5 + metrics.left).toInt()

            drawer.drawChord(currentCanvas, prevChord, chordTextX, chordTextY)
            listener.drawChord(
                chordTextX, chordTextY,
                chordBitmapRight, chordBitmapBottom, currChord
            )

            drawer.drawBitmap(currentCanvas, currBitmap, currX, currY,
                    currBitmapWidth, diagramLabelHeight
            )
            currX += currBitmapWidth + rowHeight
        }

        // The returned y leaves one row of space under the last diagram row.
        currY += diagramLabelHeight
        currY += rowHeight

        return currY
    }


    /**
     * Draws the author name at font size +3 and the song name at +2, each on its own line, and
     * returns the baseline y of the second line. y advances even when showText is false, so the
     * layout is the same either way.
     */
    private fun drawHeader(song: SongTextSplitter.SplittedSong, currY: Int): Int {
        var currY = currY
        val pageWidth = currentCanvas.width

        val currentFontSize = drawer.getFontSize()
        drawer.setFontSize(currentFontSize + 3) // set big font size

        currY += drawer.getLineHeight()

        if (showText) {
            val authorNameLeftOffset = if (alignment == 0)
                leftMargin
            else pageWidth - drawer.measureText(song.authorName) - leftMargin

            drawer.drawText(currentCanvas, song.authorName, authorNameLeftOffset, currY)
        }

        drawer.setFontSize(currentFontSize + 2) // set medium font size

        currY += drawer.getLineHeight()

        if (showText) {
            val songNameLeftOffset = if (alignment == 0)
                leftMargin
            else pageWidth - drawer.measureText(song.songName) - leftMargin

            drawer.drawText(currentCanvas, song.songName, songNameLeftOffset, currY)
        }

        drawer.setFontSize(currentFontSize) // return initial font size

        return currY
    }


    /**
     * Increments the counter on every call, even when showText hides the number. The number is
     * drawn centered with its baseline at topMargin, which configure placed one page number line
     * below the page margin.
     */
    private fun drawPageNumber() {
        pageNumber++

        val pageWidth = currentCanvas.width
        val pageTopOffset = topMargin

        val pageNumberText = pageNumber.toString()

        val currentFontSize = drawer.getFontSize()
        drawer.setFontSize(pageNumberFontSize)
        if (showText) {
            val pageNumberTextWidth = drawer.measureText(pageNumberText)
            drawer.drawText(currentCanvas, pageNumberText,
                (pageWidth - pageNumberTextWidth) / 2, pageTopOffset)
        }
        drawer.setFontSize(currentFontSize)
    }


    /**
     * Draws a plain text run and returns its width. A whitespace-only run longer than one
     * character is first used to pay pendingSpaces and is not drawn. A fully absorbed run returns
     * 0; otherwise only the remaining spaces are measured. Example: pendingSpaces 2 and a 4-space
     * run return the width of 2 spaces.
     */
    private fun drawLyricSegment(currX: Int, currY: Int, text: String): Int {
        if (text.isEmpty()) {
            return 0
        }
        var text = text
        if (pendingSpaces > 0 && text.length > 1 && text.trim().isEmpty()) {
            val textLength = text.length
            if (pendingSpaces >= textLength) {
                pendingSpaces -= textLength
                return 0
            } else {
                text = " ".repeat(textLength - pendingSpaces)
                pendingSpaces = 0
            }
            return drawer.measureText(text)
        }
        drawer.drawText(currentCanvas, text, currX, currY)

        return drawer.measureText(text)
    }


    /**
     * Lays out the whole song, and configure must have run first. numPages must not be zero,
     * because colWidth is an integer division by it. Page height comes from windowSize, while
     * right alignment uses the first canvas's width.
     */
    fun renderSong(
        windowSize: Size2, numPages: Int, song: SongTextSplitter.SplittedSong,
        chordsList: List<Accord>?, listener: LayoutListener
    ) {
        val pageWidth = currentCanvas.width
        val pageHeight = windowSize.height
        val colWidth = windowSize.width / numPages
        val rowHeight = drawer.getLineHeight()

        columnLeft = leftMargin
        columnTop = topMargin
        var currX = columnLeft
        var currY = columnTop

        pendingSpaces = 0
        // The callbacks move the shared currX. With showText false they draw nothing and leave x
        // at the line start, but y still advances, so paging is unchanged.
        val lineParser = ChordLineParser(object : ChordLineParser.ParseListener {
            override fun onText(line: String) {
                if (!showText) return
                currX += drawLyricSegment(currX, currY, line)
            }

            override fun onChord(accord: String) {
                if (!showText) return
                currX += drawChord(listener, currX, currY, accord)
            }

            override fun onQuoted(line: String) {
                if (!showText) return
                drawer.drawText(currentCanvas, line, currX, currY, true)
                currX += drawer.measureText(line)
            }

            override fun onSkip(skipCount: Int) {
                if (!showText) return
                currX += drawer.charWidth(' ', skipCount)
            }
        })

        if (showPageNumbers) {
            drawPageNumber()
        }

        parser.applySong(song)

        if (showHeader) {
            currY = drawHeader(song, currY)
            currY += rowHeight
        }

        if (chordsList != null && !chordsAfterLyrics) {
            currY = drawChordList(currY, rowHeight, chordsList, listener)
        }

        for (line in song.textLines) {
            // The limit moves with columnTop, so a column continued lower on the same canvas gets
            // a full page height of room.
            if (currY > pageHeight - rowHeight - bottomMargin + columnTop - topMargin) {
                // New column/page
                val newCanvas = listener.nextCanvas()
                if (newCanvas != null) {
                    currentCanvas = newCanvas
                }
                // Without a new canvas, a multi-page layout first moves from the left column one
                // colWidth to the right at the same top. Otherwise the column returns to the left
                // margin and starts pageHeight + bottomMargin further down.
                if (newCanvas == null) {
                    columnTop += if (numPages > 1 && columnLeft <= leftMargin) {
                        0
                    } else {
                        pageHeight + bottomMargin
                    }
                    columnLeft = leftMargin + if (numPages > 1 && columnLeft <= leftMargin) colWidth else 0
                } else {
                    columnTop = topMargin
                    columnLeft = leftMargin
                    if (showPageNumbers) {
                        drawPageNumber()
                    }
                }
                currY = columnTop
            }

            // Right alignment measures the raw line, chord tokens included, against the canvas
            // width.
            currX = if (alignment == 0)
                columnLeft
            else pageWidth - drawer.measureText(line) - columnLeft
            pendingSpaces = 0

            // y moves down to the line's baseline before the line is drawn.
            currY += rowHeight
            lineParser.parseLine(line)
        }

        // The trailing chord list starts one row below the lyrics; its returned y is not used.
        if (chordsList != null && chordsAfterLyrics) {
            currY += rowHeight
            drawChordList(currY, rowHeight, chordsList, listener)
        }
    }


}
