/*
 * Draws lyrics and chord names on a Painter through one shared TextPaint2 whose color, fake-bold
 * flag and size are changed before each draw, so every text draw sets its own color first. It also
 * searches for a font size that fits a given line into a width, tiles a bitmap down the canvas,
 * and derives line height, character widths and line-break positions from the same paint. Every
 * size change goes through setFontSize, which clamps it to the bounds given at construction.
 */
package ru.garrimex.guitarsongs.core.utils

import kotlin.math.max
import kotlin.math.min
import ru.garrimex.guitarsongs.core.graphics.Alignment2
import ru.garrimex.guitarsongs.core.graphics.BitmapWrapper
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.graphics.ColorName
import ru.garrimex.guitarsongs.core.graphics.FloatRect
import ru.garrimex.guitarsongs.core.graphics.Margins
import ru.garrimex.guitarsongs.core.graphics.Painter
import ru.garrimex.guitarsongs.core.graphics.RectMatrix
import ru.garrimex.guitarsongs.core.graphics.TextPaint2

class ChordRenderer(
    private val painter: TextPaint2,
    private val bold: Boolean,
    private val minSize: Float,
    private val maxSize: Float
) {
    companion object {
        /**
         * Extra width added to each measurement in fitFontSize, so the fitted line keeps some free
         * space.
         */
        private const val PADDING = 10
    }

    var textColor = Color2(ColorName.Black)
    var chordColor = Color2(ColorName.Blue)
    /**
     * Used instead of the passed color whenever highlight is true, and that case also forces fake
     * bold.
     */
    var highlightColor = Color2(ColorName.Black)

    fun drawChord(canvas: Painter, accord: String, x: Int, y: Int) {
        drawStyledText(canvas, accord, x, y, chordColor, false)
    }

    private fun drawStyledText(
        canvas: Painter,
        text: String,
        x: Int,
        y: Int,
        color: Color2,
        highlight: Boolean
    ) {
        painter.setColor(if (highlight) highlightColor else color)
        painter.setFakeBold(bold || highlight)
        canvas.drawString(text, x.toFloat(), y.toFloat(), painter)
    }

    /**
     * Searches for a size by stepping up while the line fits and down when it overflows, halving
     * the step at each change of direction (10, 5, 2.5 …). It stops when the width lands in the
     * target band, when the size passes a bound, or when the step drops below 0.01.
     */
    fun fitFontSize(maxWidth: Int, maxLine: String) {
        if (maxWidth <= 0 || maxLine.isEmpty()) return

        var currentSize = getFontSize()
        var step = 10f
        var increasing = true

        while (true) {
            val width = measureText(maxLine) + PADDING
            when {
                // Target band: for maxWidth 200, any width from 190 through 199 is accepted.
                width < maxWidth && width >= maxWidth * 0.95 -> return
                width <= maxWidth -> {
                    if (currentSize > maxSize) return
                    if (!increasing) {
                        step /= 2f
                        increasing = true
                        if (step < 0.01) return
                    }
                    currentSize += step
                }
                else -> {
                    if (currentSize < minSize) return
                    if (increasing) {
                        step /= 2f
                        increasing = false
                    }
                    currentSize -= step
                }
            }
            // setFontSize clamps, so currentSize can move past a bound while the paint stays at
            // it; the checks above then end the loop.
            setFontSize(currentSize)
        }
    }

    /**
     * When the canvas is wider than the bitmap, it is scaled to full width with its aspect kept: a
     * 100×50 bitmap on a 300-wide canvas gives 150-high rows. Otherwise it is cropped to the
     * canvas width and drawn unscaled. Rows are stacked until they reach the canvas height, and
     * the last one may run past the bottom.
     */
    fun tileBitmap(canvas: Painter, bitmap: BitmapWrapper) {
        val areaWidth = canvas.getWidth()
        val areaHeight = canvas.getHeight()
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val bitmapRect = FloatRect()
        val areaRect = FloatRect()

        bitmapRect.top = 0f
        areaRect.top = 0f

        if (areaWidth > bitmapWidth) {
            bitmapRect.right = bitmapWidth.toFloat()
            bitmapRect.bottom = bitmapHeight.toFloat()

            areaRect.right = areaWidth.toFloat()
            areaRect.bottom = bitmapRect.bottom * areaRect.right / bitmapRect.right
        } else {
            bitmapRect.right = areaWidth.toFloat()
            bitmapRect.bottom = min(areaHeight, bitmapHeight).toFloat()

            areaRect.right = areaWidth.toFloat()
            areaRect.bottom = bitmapRect.bottom
        }

        val rowHeight = areaRect.height
        var currentTop = 0

        val matrix = RectMatrix()

        while (currentTop < areaHeight) {
            matrix.mapRect(bitmapRect, areaRect, Alignment2.START)
            canvas.drawTextLine(bitmap, matrix, null)

            areaRect.top = areaRect.bottom
            areaRect.bottom += rowHeight
            currentTop += rowHeight.toInt()
        }
    }

    fun drawBitmap(canvas: Painter, bitmap: BitmapWrapper, left: Int, top: Int, right: Int, bottom: Int) {
        canvas.drawRect(bitmap,left,top,right,bottom)
    }

    fun fillRect(canvas: Painter, left: Int, top: Int, right: Int, bottom: Int) {
        // Fills with whatever color the shared paint holds at that moment.
        canvas.drawPath(FloatRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()), 0f, 0f, painter)
    }

    fun drawText(canvas: Painter, text: String, x: Int, y: Int, highlight: Boolean = false) {
        drawStyledText(canvas, text, x, y, textColor, highlight)
    }

    fun fillCanvas(canvas: Painter, color: Color2) {
        painter.setColor(color)
        fillRect(canvas, 0, 0, canvas.getWidth(), canvas.getHeight())
    }

    /**
     * Multiplies one character's advance by the count.
     */
    fun charWidth(c: Char, count: Int): Int {
        return count * painter.getCharAdvance(c)
    }
    fun getFontMetrics(): Margins {
        return painter.fontMetrics2
    }
    fun getLineHeight(): Int {
        // Font spacing × 1.3, truncated: spacing 20 gives 26.
        val d = painter.getFontSpacing()* 1.3*1.0
        return d.toInt()
    }
    /**
     * Takes the advance of the first character as the width of every character, and line must not
     * be empty. Example: advance 10, onWidth 95, "hello world again": pos drops to 9, the scan
     * back stops after the space at index 5, and it returns 6.
     */
    fun findLineBreak(line: String, onWidth: Int): Int {
        val maxChars = if (line.length >= 300) 299 else line.length
        var pos = maxChars
        val charWidth = painter.getCharAdvance(line[0])
        while (pos > 0 && charWidth * pos >= onWidth) {
            pos--
        }

        var breakPos = pos
        while (breakPos > 0 && line[breakPos - 1] != ' ') {
            breakPos--
        }

        // If no space is found, or the space is at index 0 or 1, the line breaks at the width
        // limit.
        if (breakPos <= 2) breakPos = pos
        return breakPos
    }
    fun getFontSize(): Float {
        return painter.textSize
    }

    fun measureText(text: String): Int {
        return painter.measureTextWidth(text)
    }

    fun setFontSize(size: Float) {
        painter.setTextSize(min(maxSize, max(size, minSize)))
    }
}
