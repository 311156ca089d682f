package ru.garrimex.guitarsongs.activities.views.iListView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with a section index along its right edge. While fast scroll is enabled and the
 * adapter is a SectionIndexer, its sections are drawn there, and touching or dragging over one
 * scrolls the list to the first item of that section.
 */
class CIndexableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    var isFastScrollEnabled = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.density
    }

    // True from a touch that starts on the index until that gesture ends
    private var indexTouched = false

    private val indexer: SectionIndexer?
        get() = if (isFastScrollEnabled) adapter as? SectionIndexer else null

    private val sections: Array<out Any?>
        get() = indexer?.sections ?: emptyArray()

    private val indexWidth: Float
        get() = paint.textSize * 2

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val s = sections
        if (s.isEmpty()) return
        val step = height.toFloat() / s.size
        val x = width - indexWidth / 2
        s.forEachIndexed { i, section ->
            canvas.drawText(section.toString(), x, step * i + (step + paint.textSize) / 2, paint)
        }
    }

    private fun isOnIndex(e: MotionEvent) = sections.isNotEmpty() && e.x >= width - indexWidth

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean =
        (e.actionMasked == MotionEvent.ACTION_DOWN && isOnIndex(e)) || super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) indexTouched = isOnIndex(e)
        if (!indexTouched) return super.onTouchEvent(e)
        val indexer = indexer
        val count = sections.size
        if (indexer != null && count > 0) {
            val section = (e.y * count / height).toInt().coerceIn(0, count - 1)
            val position = indexer.getPositionForSection(section)
            val manager = layoutManager
            if (manager is LinearLayoutManager) manager.scrollToPositionWithOffset(position, 0)
            else scrollToPosition(position)
        }
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            indexTouched = false
        }
        return true
    }
}
