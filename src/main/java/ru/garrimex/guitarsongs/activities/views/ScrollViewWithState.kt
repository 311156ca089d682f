/*
 * Scroll view that keeps a touchActive flag telling whether a touch gesture is in progress. Both
 * its interception and its own touch handling update the flag, and it turns off scrolling by key
 * presses.
 */
package ru.garrimex.guitarsongs.activities.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * ScrollView, в которой сохраняется признак нажатия на экран
 */
class ScrollViewWithState(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {

    /**
     * Признак касания (нажатия) на экран
     */
    var touchActive: Boolean = false
        private set

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Here the flag is true only while the base class claims the gesture from its children.
        touchActive = super.onInterceptTouchEvent(ev)
        return touchActive
    }

    @Suppress("UNUSED_PARAMETER")
    override fun executeKeyEvent(event: KeyEvent?): Boolean {
        // Returning false means key events never scroll this view.
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Down, move and hover-move events mark the touch as active, and up, cancel or any other
        // action clears it, before the base class handles the scroll.
        touchActive = when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_HOVER_MOVE -> true
            else -> false
        }
        return super.onTouchEvent(ev)
    }
}
