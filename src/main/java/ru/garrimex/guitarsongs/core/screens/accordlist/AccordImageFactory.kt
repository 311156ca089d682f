package ru.garrimex.guitarsongs.core.screens.accordlist

import kotlin.math.max
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.guitarsongs.core.entities.enums.InstrumentType
import ru.garrimex.guitarsongs.core.graphics.BitmapWrapper
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.graphics.FloatRect
import ru.garrimex.guitarsongs.core.graphics.FontFamily2
import ru.garrimex.guitarsongs.core.graphics.TextPaint2
import ru.garrimex.guitarsongs.core.utils.GraphicsCache

/**
 * Factory for creating chord diagram bitmaps.
 *
 * Draws chord diagrams onto base bitmaps taken from the resource cache
 * and scales the result using the device environment.
 */
class AccordImageFactory(private val gsContext: DeviceEnvironment, private val resourceCache: GraphicsCache) {

    /**
     * One paint is reused for every diagram, and each draw sets its color and size again before
     * use.
     */
    private val textPaint = TextPaint2(FontFamily2.TF_DEFAULT)

    /**
     * Create a chord diagram bitmap based on the instrument type.
     *
     * @param instrument The instrument type
     * @param layout The chord layout string (e.g., "320033")
     * @param textColor Color for text and lines (null for the resource cache default)
     * @param barreColor Color for finger numbers (null for the resource cache default)
     * @param scaleFactor Scale factor for the final image (1.0 = no scaling)
     * @return BitmapWrapper containing the chord diagram, or null if instrument not supported
     */
    fun createDiagram(
        instrument: InstrumentType, layout: String, textColor: Color2? = null, barreColor: Color2? = null,
        scaleFactor: Float = 1.0f
    ): BitmapWrapper? {
        // A null color falls back to the resource cache styles.
        val finalTextColor = textColor ?: resourceCache.getFillStyle()
        val finalBarreColor = barreColor ?: resourceCache.getOutlineStyle()

        // The number passed is how many layout characters are read as strings. Other instruments
        // give null, and the caller's mapNotNull drops them.
        val baseBitmap = when(instrument) {
            InstrumentType.EAcousticGuitar, InstrumentType.EGuitalele ->
                drawChordDiagram(resourceCache.getFretSprite(), layout, finalBarreColor, finalTextColor, 6)

            InstrumentType.ERussianGuitarNikitin ->
                drawChordDiagram(resourceCache.getStringSprite(), layout, finalBarreColor, finalTextColor, 7)

            InstrumentType.EUkulele ->
                drawChordDiagram(resourceCache.getTuningSprite(), layout, finalBarreColor, finalTextColor, 4)

            InstrumentType.EBalalaikaEEA, InstrumentType.EBalalaikaCEG, InstrumentType.EBalalaikaDFdA ->
                drawChordDiagram(resourceCache.getCapoSprite(), layout, finalBarreColor, finalTextColor, 3)

            else -> null
        }

        // scaleFactor goes through toDp first, so the final size depends on the device
        // environment, not on the factor alone.
        val scale = gsContext.toDp(scaleFactor)
        return baseBitmap?.scale(scale)
    }

    /**
     * Draw chord diagram onto a base fretboard bitmap.
     *
     * Shared by all supported instruments.
     *
     * @param fretboard Base bitmap to draw onto
     * @param layout Chord layout string
     * @param stringsNum Number of strings on the instrument
     * @param barreColor Color for finger numbers
     * @param textColor Color for text and lines
     * @return New bitmap with chord diagram
     */
    private fun drawChordDiagram(
        fretboard: BitmapWrapper, layout: String, barreColor: Color2, textColor: Color2, stringsNum: Int
    ): BitmapWrapper {
        // All drawing happens on outImage and never on fretboard itself.
        val outImage = fretboard.copy2()

        // An unparseable layout still returns the plain base image, not null.
        val positions = parsePrimaryFrets(stringsNum, layout) ?: return outImage
        val canvas = outImage.asCanvasTarget()

        textPaint.setColor(textColor)
        textPaint.setTextSize(12f)

        val barres = parseSecondaryFrets(stringsNum, layout)

        // The window starts three frets below the highest fret among the strings, and is never
        // below 1. For example, a highest fret of 7 shows IV–VII, while a highest fret of 2 or
        // all muted strings (-1) gives start 1.
        var startFret = (positions.slice(0 until stringsNum).maxOrNull() ?: -1) - 3
        startFret = max(startFret, 1)

        var barreFret = -1
        var barreStart = 0

        // The optional extra digits are the barre fret and then how many strings it covers. For
        // example, on 6 strings a span of 5 gives barreStart 1, so the bar starts at the second
        // string position.
        if(positions.size >= stringsNum+1) {
            barreFret = positions[stringsNum]
            barreStart = if (positions.size == stringsNum + 2)
                stringsNum - positions[stringsNum + 1] else 0

            // Rows are 25 px apart from y=29 and strings 20 px apart from x=10. For example, fret
            // 5 with startFret 2 gives y = 104.
            val y = 29f + (barreFret - startFret) * 25
            val radius = 9f

            val rect = FloatRect(
                (10 + barreStart * 20 - radius), y - radius,
                (outImage.width - 30 + radius), y + radius)
            canvas.drawPath(rect, radius, radius, textPaint)
            barres?.let {
                textPaint.setColor(barreColor)
                // The bar label is always "1" whenever a valid finger part exists.
                canvas.drawString("1", rect.centerX, rect.bottom - rect.height / 4, textPaint)
                textPaint.setColor(textColor)
            }
        }

        // Draw chord text (X, fret numbers, etc.)
        val xw = textPaint.getCharAdvance('X')
        for (i in 0 until stringsNum) {
            val x = (10 + i * 20).toFloat()
            val xPos = x - xw / 2
            val fret = positions[i]

            // A negative value marks a muted string, drawn as X in the label row.
            if (fret < 0) {
                canvas.drawString("X", xPos, 10f, textPaint)
            } else if (fret >= 0) {
                val y = 29f + (fret - startFret) * 25
                val circleRadius = 9f

                canvas.drawString("$fret", xPos, 10f, textPaint)
                // A circle is drawn only for fretted strings that are off the barre fret and
                // inside the window. Open strings get just their label.
                if (positions[i] != barreFret && positions[i] != 0 && positions[i] >= startFret) {
                    canvas.drawCircle2(x, y, circleRadius, textPaint)
                }

                barres?.let {
                    if (it[i] > 0) {
                        // Strings on the barre's fret get no finger number, because the bar
                        // already shows "1".
                        if (positions.size <= stringsNum ||
                            positions[i] != positions[stringsNum]) {
                            textPaint.setColor(barreColor)
                            if (positions[i] != barreFret && positions[i] != 0 && positions[i] >=
                                    startFret)
                                canvas.drawString("${it[i]}", xPos + 0.5f, y + circleRadius/2 - 0.5f, textPaint)
                            textPaint.setColor(textColor)
                        }
                    }
                }
            }
        }

        // Draw fret numbers on the right side
        val x = outImage.width - 30 + 9f * 5 / 4
        // There are always four row labels. romanNumeral returns "" past 16, so those rows stay
        // blank.
        for (i in 0 until 4) {
            canvas.drawString(romanNumeral(startFret + i), x, 32f + i * 25, textPaint)
        }

        return outImage
    }

    /**
     * Parse main chord layout string into fret array.
     * Supports frets 0-9, 'A'-'G' for frets 10-16 and 'X' for muted strings.
     *
     * @param stringsNum Expected number of strings
     * @param layout Chord layout string (e.g., "320033")
     * @return IntArray of fret positions, or null if invalid format
     */
    private fun parsePrimaryFrets(stringsNum: Int, layout: String): IntArray? {
        // Only the text before the first '-' holds frets. A '-' at index 0 is not treated as a
        // separator.
        var frets = layout
        if (frets.indexOf('-') > 0) {
            frets = frets.split("-")
                .dropLastWhile { it.isEmpty() }[0]
        }
        val size = frets.length
        // The length must be stringsNum to stringsNum + 2, and the extras are the barre fret and
        // span.
        if (size < stringsNum || size > stringsNum + 2) return null

        val fretsQuantity = IntArray(size)
        for (i in 0 until stringsNum) {
            // The string characters are read in reverse, so "320033" gives [3, 3, 0, 0, 2, 3].
            val ch = frets[stringsNum - 1 - i].code
            fretsQuantity[i] = when (ch) {
                'X'.code, 'x'.code -> -1
                'A'.code -> 10
                'B'.code -> 11
                'C'.code -> 12
                'D'.code -> 13
                'E'.code -> 14
                'F'.code -> 15
                'G'.code -> 16
                else -> {
                    // Any other character, including lowercase a–g, rejects the whole layout.
                    val digit = ch - '0'.code
                    if (digit < 0 || digit > 9) return null
                    digit
                }
            }
        }

        // The extra characters are read in order and accept digits only, with no letters and no X.
        for (i in stringsNum until size) {
            val ch = frets[i]
            val digit = ch.code - '0'.code
            if (digit < 0 || digit > 9) return null
            fretsQuantity[i] = digit
        }

        return fretsQuantity
    }

    /**
     * Parse finger numbers from the part of the layout string after '-'.
     *
     * @param stringsNum Number of strings
     * @param layout Chord layout string with finger numbers (e.g., "320033-320011")
     * @return IntArray of finger numbers, or null if the layout has no finger part or it is invalid
     */
    private fun parseSecondaryFrets(stringsNum: Int, layout: String): IntArray? {
        // With no '-', or only a leading one, there are no finger numbers. The diagram is then
        // drawn without them.
        if (layout.indexOf('-') <= 0) return null

        val chordParts =
            layout.split("-").dropLastWhile { it.isEmpty() }
        // The finger part follows the same length rules and reversed order as the fret part. If it
        // fails to parse, only the finger numbers are omitted.
        val barre = chordParts[1]
        val size = barre.length
        if (size < stringsNum || size > stringsNum + 2) return null
        val barreQuantity = IntArray(size)

        for (i in 0 until stringsNum) {
            val ch = barre[stringsNum - 1 - i].code
            barreQuantity[i] = when (ch) {
                'X'.code, 'x'.code -> -1
                else -> {
                    val digit = ch - '0'.code
                    if (digit < 0 || digit > 9) return null
                    digit
                }
            }
        }

        for (i in stringsNum until size) {
            val ch = barre[i]
            val digit = ch.code - '0'.code
            if (digit < 0 || digit > 9) return null
            barreQuantity[i] = digit
        }

        return barreQuantity
    }

    /**
     * Convert integer to Roman numeral.
     * Returns empty string for numbers outside 1-16 range.
     */
    private fun romanNumeral(digit: Int): String {
        return when (digit) {
            1 -> "I"
            2 -> "II"
            3 -> "III"
            4 -> "IV"
            5 -> "V"
            6 -> "VI"
            7 -> "VII"
            8 -> "VIII"
            9 -> "IX"
            10 -> "X"
            11 -> "XI"
            12 -> "XII"
            13 -> "XIII"
            14 -> "XIV"
            15 -> "XV"
            16 -> "XVI"
            else -> ""
        }
    }
}
