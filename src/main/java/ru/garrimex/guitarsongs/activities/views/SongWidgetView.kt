/*
 * View that hands all drawing and sizing of a song to an optional SongTextPresenter7. onDraw
 * passes the canvas through a reused CanvasTarget, onMeasure takes the content size from the
 * presenter, and each size change is reported back through dispatchScroll. With no presenter the
 * view measures to zero and draws nothing.
 */
package ru.garrimex.guitarsongs.activities.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import org.koin.core.component.KoinComponent
import ru.garrimex.guitarsongs.core.graphics.CanvasTarget
import ru.garrimex.guitarsongs.core.screens.songtext.presenters.SongTextPresenter7

/**
 * Отображение песни на экране.
 * @param context контекст
 * @param attrs XML атрибуты
 */
class SongWidgetView(context: Context, attrs: AttributeSet) : View(context, attrs),
	KoinComponent {

	/**
	 * One drawing target is reused for every frame, and only its canvas is swapped in onDraw.
	 */
	private val canvasDrawer = CanvasTarget()

	/**
	 * @see [SongTextPresenter7]
	 */
	var presenter: SongTextPresenter7? = null
		set(value) {
			field = value
			// Reports the current size at once, so a presenter set after layout knows the view
			// size without waiting for a size change; before layout both values are 0.
			value?.dispatchScroll(width, height)
		}

	public override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		presenter?.let {
			// Saving and restoring keeps any transform or clip the presenter applies from
			// outlasting this draw.
			canvas.save()
			it.drawSong(canvasDrawer.apply { this.canvas = canvas }, layoutDirection)
			canvas.restore()
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
		presenter?.run {
			val horzContentSize = lastVisibleLine
			val vertContentSize = firstVisibleLine

			val widthMode = MeasureSpec.getMode(widthMeasureSpec)
			val widthSize = MeasureSpec.getSize(widthMeasureSpec)
			val horzSize =
				when (widthMode) {
					// AT_MOST caps the content size by the parent's limit, so content 800 with a
					// limit of 600 gives 600. EXACTLY takes the parent size, and UNSPECIFIED takes
					// the content size.
					MeasureSpec.AT_MOST -> min(horzContentSize, widthSize)
					MeasureSpec.EXACTLY -> widthSize
					else -> horzContentSize
				}

			val heightMode = MeasureSpec.getMode(heightMeasureSpec)
			val heightSize = MeasureSpec.getSize(heightMeasureSpec)
			val vertSize =
				when (heightMode) {
					MeasureSpec.AT_MOST -> min(vertContentSize, heightSize)
					MeasureSpec.EXACTLY -> heightSize
					else -> vertContentSize
				}
			// This two-argument call goes to the presenter, passing it the chosen size before it
			// is recorded.
			onSizeChanged(horzSize, vertSize)
			setMeasuredDimension(horzSize, vertSize)
		} ?: setMeasuredDimension(0, 0)

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		val vert = parent as? View
		// The parent's bottom padding is added to the height, so height 1000 with 50 bottom
		// padding reports 1050 to the presenter.
		val extra = if (vert != null) vert.paddingBottom else 0
		presenter?.dispatchScroll(w, h + extra)
	}
}
