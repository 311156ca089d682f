/*
 * Holds one Android Matrix that mapRect sets to map a source rectangle onto a destination.
 * Alignment2 becomes the matching ScaleToFit mode, and CanvasTarget.drawTextLine then draws
 * through it.
 */
package ru.garrimex.guitarsongs.core.graphics

import android.graphics.Matrix
import android.graphics.RectF

class RectMatrix {
    val matrix = Matrix()
    private fun Alignment2.toScaleToFit(): Matrix.ScaleToFit = when (this) {
        Alignment2.FILL   -> Matrix.ScaleToFit.FILL
        Alignment2.START  -> Matrix.ScaleToFit.START
        Alignment2.CENTER -> Matrix.ScaleToFit.CENTER
        Alignment2.END    -> Matrix.ScaleToFit.END
    }

    private fun FloatRect.toRectF(): RectF =
        RectF(left, top, right, bottom)

    fun mapRect(srcRect: FloatRect, dstRect: FloatRect, align: Alignment2) {
        // setRectToRect replaces any earlier transform, so every call starts fresh.
        matrix.setRectToRect(
            srcRect.toRectF(),
            dstRect.toRectF(),
            align.toScaleToFit()
        )
    }
}
