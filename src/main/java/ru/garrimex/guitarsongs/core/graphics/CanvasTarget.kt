/*
 * Painter that forwards each drawing call to an Android Canvas. canvas is lateinit, so it must be
 * set first, as BitmapWrapper.asCanvasTarget does, or any call throws.
 */
package ru.garrimex.guitarsongs.core.graphics

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF

class CanvasTarget: Painter {
    lateinit var canvas:Canvas
    override fun getWidth():Int = canvas.width
    override fun getHeight():Int = canvas.height

    override fun drawRect(
        bitmap: BitmapWrapper,
        x: Int,
        y: Int,
        drawWidth: Int,
        drawHeight: Int
    ) {
        // The whole bitmap is stretched into the target, e.g. x=10, drawWidth=20 spans 10 to 30.
        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dst = Rect(x, y, x + drawWidth, y + drawHeight)
        canvas.drawBitmap(bitmap.bitmap, src, dst, null)
    }

    override fun drawTextLine(bitmap: BitmapWrapper, matrix: RectMatrix, paint: TextPaint2?) {
        // The matrix places and scales the bitmap; a null paint uses default settings.
        canvas.drawBitmap(bitmap.bitmap, matrix.matrix, paint?.paint)
    }

    override fun drawPath(rect: FloatRect, radius: Float, radius2: Float, paint: TextPaint2) {
        // radius and radius2 become the x and y corner radii.
        canvas.drawRoundRect(RectF(rect.left, rect.top, rect.right, rect.bottom), radius, radius2, paint.paint)
    }

    override fun drawString(text: String, x: Float, y: Float, paint: TextPaint2) {
        canvas.drawText(text, x, y, paint.paint)
    }

    fun drawCircle2(
        cx:Float, cy:Float, radius:Float, paint2: TextPaint2
    ) {
        canvas.drawCircle(cx, cy, radius, paint2.paint)
    }

}
