/*
 * Wraps an anti-aliased Paint with a font family and measures text widths. Monospace lines are one
 * character's advance times the length, and other lines sum each character's width. One width is
 * cached per integer text size. The setters write straight to the paint, so setTextSize changes
 * the cache key used next.
 */
package ru.garrimex.guitarsongs.core.graphics

import android.graphics.Paint
import android.graphics.Typeface

class TextPaint2 (
    val paint:Paint,
    private val typeface: FontFamily2,
    ) {

    constructor(typeface: FontFamily2) : this (Paint(Paint.ANTI_ALIAS_FLAG), typeface)

    private class FontMetricsSnapshot(
        private val metrics: Paint.FontMetrics
    ) : Margins {
        // Left reports the font's descent and top the font's top, which is negative above the
        // baseline.
        override fun getLeft(): Float = metrics.descent
        override fun getTop(): Float = metrics.top
    }

    val fontMetrics2: Margins
        get() = FontMetricsSnapshot(paint.fontMetrics)
    fun getFontSpacing() = paint.getFontSpacing()
    val textSize:Float get() = paint.textSize

    private val widthBuffer = FloatArray(1)
    private val charBuffer = CharArray(1)
    private val widthCache = LinkedHashMap<Int, Float>()
    fun measureTextWidth(line: String): Int {
        if (line.isEmpty()) return 0
        // Truncated, e.g. size 14.7 uses key 14.
        val sizeKey = textSize.toInt()

        if (typeface == FontFamily2.TF_MONOSPACE) {
            // Advance is truncated before multiplying, e.g. 9 for 10 chars gives 90.
            return getCharAdvance(line[0]) * line.length
        }
        var total = 0f
        for (i in line.indices) {
            total += measureCharWidth(sizeKey, line[i])
        }
        // Truncated only at the end, e.g. 5.6 plus 5.6 gives 11.
        return total.toInt()
    }

    private fun measureCharWidth(sizeKey: Int, c: Char): Float {
        // Для моноширинного — достаточно одного среза
        if (typeface == FontFamily2.TF_MONOSPACE) {
            // For monospace, a cached width above 1 is reused; 1 or less is measured again.
            val cached = widthCache[sizeKey]
            if (cached != null && cached > 1f) return cached
        }
        charBuffer[0] = c
        paint.getTextWidths(charBuffer, 0, 1, widthBuffer)
        val w = widthBuffer[0]
        // Each measured character overwrites the single width stored for its size.
        widthCache[sizeKey] = w
        return w
    }

    fun getCharAdvance(c: Char): Int {
        return measureCharWidth(textSize.toInt(), c).toInt()
    }

    init {
        // Set at construction; setTypeface can replace it without changing the family used for
        // measuring.
        paint.typeface = when(typeface) {
            FontFamily2.TF_MONOSPACE -> Typeface.MONOSPACE
            FontFamily2.TF_DEFAULT   -> Typeface.DEFAULT
        }
    }

    fun setTypeface(face: Typeface) {
        paint.typeface = face
    }
    fun setColor(value: Color2) {
        paint.color = value.argb
    }
    fun setFakeBold(bold: Boolean) {
        paint.isFakeBoldText = bold
    }
    fun setTextSize(size: Float) {
        paint.textSize = size
    }
}
