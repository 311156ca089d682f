/*
 * Frame layout whose touch interception is decided by an optional listener's onTouch result; with
 * none set, events always pass to the children.
 */
package ru.garrimex.guitarsongs.activities.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var touchListener: OnTouchListener? = null

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        touchListener?.let {
            return it.onTouch(this, event)
        }
        return false
    }

    fun setOnInterceptTouchEvent(listener: OnTouchListener?) {
        this.touchListener = listener
    }
}
