/*
 * Renders each page of a PDF song into a bitmap sized to the view width times a zoom factor, and
 * draws the bitmaps stacked top to bottom. The general text-presenter calls are mapped onto PDF
 * behaviour: line spacing multiplies the zoom, and scrollUp clears viewWidth so that drawing stops
 * until setMargins supplies a size and measures again. setMargins measures the total height, and
 * draw rebuilds the bitmaps whenever pageBitmaps has been cleared, which setZoom and
 * applyMeasurement both do.
 */
package ru.garrimex.guitarsongs.core.screens.songtext.presenters

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.pdf.PdfRenderer
import kotlin.math.roundToInt
import ru.garrimex.guitarsongs.core.AppServices
import ru.garrimex.guitarsongs.core.graphics.CanvasTarget
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.graphics.ColorName
import ru.garrimex.guitarsongs.core.graphics.TextPaint2
import ru.garrimex.guitarsongs.core.graphics.createMonospacePaint
import ru.garrimex.guitarsongs.core.screens.songtext.interactors.SongData

class PdfSongPager : SongTextMeasurePresenter {
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var lineHeight: Int = 0
    private var scaledWidth: Int = 0
    private var contentHeight: Int = 0
    private var pageIndex: Int = 0

    private var songData: SongData.PdfSongData? = null
    private var zoom: Float = 1f
    private val pageBitmaps = arrayListOf<Bitmap>()
    private val paint: TextPaint2 = createMonospacePaint(
        AppServices.getEnvironment(), false).apply {
        setColor(Color2(ColorName.White))
    }

    private fun renderPages(width: Int) {
        var height = 0
        // Example: width 1000 and zoom 0.5 give 500; a 600x800 page then adds 500*800/600 = 666 to
        // the height, since integer division truncates.
        val scaledWidth = (width * zoom).roundToInt()
        songData?.file?.forEachPage { page ->
            height += (scaledWidth * page.height) / page.width
        }
        setScaledWidth(scaledWidth)
        setContentHeight(height)
    }

    private fun setZoom(zoom: Float) {
        this.zoom = zoom
            .coerceAtMost(1.3f)
            .coerceAtLeast(0.2f)
        // Clearing viewWidth makes the next setMargins call see a changed width and measure again
        // at the new zoom, and clearing the bitmaps makes draw render them again.
        viewWidth = 0
        pageBitmaps.clear()
    }

    fun setScaledWidth(value: Int) {
        scaledWidth = value
    }

    fun setContentHeight(value: Int) {
        contentHeight = value
    }

    override fun reset() {
        // Multiplies the current zoom by 1.1 rather than restoring 1, so for example 1.25 becomes
        // 1.375 and is clamped to 1.3.
        setLineSpacing(1.1f)
    }

    override fun setTextSize(size: Int) {
        pageIndex = size

    }

    override fun applyMeasurement(songData: SongData.PdfSongData) {
        this.songData = songData
        pageBitmaps.clear()
        renderPages(viewWidth)
    }

    override fun scrollDown() {
        setLineSpacing(0.9f)
    }

    override fun scrollUp() {
        viewWidth = 0
    }

    override fun setLineSpacing(mult: Float) {
        setZoom(zoom * mult)
    }


    override fun draw(canvas: CanvasTarget, position: Int) {
        // Nothing is drawn until setMargins has supplied a positive width and height.
        if (viewWidth <= 0 || viewHeight <= 0) return
        if(pageBitmaps.isEmpty()) {
            renderBitmaps()
        }

        var offsetY = 0f
        pageBitmaps.forEach { bitmap ->
            canvas.canvas.drawRect(0f, offsetY, bitmap.width.toFloat(), offsetY + bitmap.height, paint.paint)
            canvas.canvas.drawBitmap(bitmap, 0f, offsetY, paint.paint)
            offsetY += bitmap.height
        }
    }

    private fun renderBitmaps() {
        pageBitmaps.clear()
        val matrix = Matrix()
        songData?.file?.forEachPage { page ->
            val pageRect = RectF(0f,0f,page.width.toFloat(),page.height.toFloat())

            val maxWidth = (viewWidth * zoom).roundToInt()
            // Keeps the page's aspect ratio at the zoomed view width; for example, zoom 1.0 on a
            // 1080-wide view turns a 595x842 page into 1080x1528.
            val maxHeight = (maxWidth * page.height) / page.width
            val dstRect = RectF(0f, 0f, maxWidth.toFloat(), maxHeight.toFloat())
            // FILL maps the whole page onto the whole bitmap, and because both rectangles share
            // the aspect ratio, the scale is almost equal on both axes.
            matrix.setRectToRect(pageRect, dstRect, Matrix.ScaleToFit.FILL)
            val bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888)
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            pageBitmaps.add(bitmap)
        }
    }

    override fun getWidth(): Int = scaledWidth

    override fun getLineHeight(): Int = lineHeight

    override fun setPadding(padding: Int) {
        lineHeight = padding
    }


    override fun setMargins(top: Int, width: Int, height: Int) {
        // Measuring uses the new width passed in, before viewWidth is updated, so this comparison
        // still sees the old value.
        if(width!= viewWidth) {
            renderPages(width)
        }
        if(width != viewWidth || height != viewHeight) {
            this.viewWidth = width
            this.viewHeight = height
        }
    }

    override fun getPadding(): Int = contentHeight

}
