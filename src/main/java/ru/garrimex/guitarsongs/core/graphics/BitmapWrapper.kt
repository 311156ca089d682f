/*
 * Wraps an Android bitmap with a flag that decides whether recycle frees it. Scaled and copied
 * bitmaps are recyclable, while the caller sets the flag for the original. asCanvasTarget draws
 * into this bitmap.
 */
package ru.garrimex.guitarsongs.core.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlin.math.roundToInt

class BitmapWrapper(val bitmap: Bitmap, private val recyclable: Boolean) {

    val width get() = bitmap.width
    val height get() = bitmap.height

    fun scale(scaleFactor: Float): BitmapWrapper {
        // A factor of 1 returns this same wrapper, not a copy.
        if (scaleFactor == 1f) return this

        // Rounds to nearest, e.g. width 101 at 0.5 gives 51.
        val dstW = (width * scaleFactor).roundToInt()
        val dstH = (height * scaleFactor).roundToInt()

        return BitmapWrapper(Bitmap.createScaledBitmap(bitmap, dstW, dstH, false), true)
    }

    fun asCanvasTarget(): CanvasTarget {
        return CanvasTarget().apply { canvas = Canvas(bitmap) }
    }

    fun copy2(): BitmapWrapper =
        BitmapWrapper(bitmap.copy(Bitmap.Config.ARGB_8888, true), true)

    fun recycle() {
        if (recyclable) {
            bitmap.recycle()
        }
    }
}
