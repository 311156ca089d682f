/*
 * Adapts an Android MotionEvent to the app's TouchAction values and exposes its coordinates plus
 * an extra vertical offset. event is lateinit and must be assigned before any property is read.
 */
package ru.garrimex.guitarsongs.core

import android.view.MotionEvent

class MotionEventWrapper {
    val actionType: TouchAction get() {
        var result: TouchAction
        // actionMasked drops the pointer index, so a second finger's POINTER_DOWN maps to DOWN.
        // Hover moves count as MOVE, and any other action, such as HOVER_ENTER, throws.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                result = TouchAction.DOWN
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                result = TouchAction.UP
            }

            MotionEvent.ACTION_CANCEL -> {
                result = TouchAction.CANCEL
            }

            MotionEvent.ACTION_HOVER_MOVE -> {
                result = TouchAction.MOVE
            }

            MotionEvent.ACTION_MOVE -> {
                result = TouchAction.MOVE
            }

            else -> throw IllegalStateException("Unknown motion event action ${event.action}")
        }
        return result
    }

    lateinit var event: MotionEvent
    private var yOffset: Int = 0
    fun setYOffset(value:Int) {
        yOffset = value
    }
    val x2: Float get() {
        return event.getX()
    }
    val y2: Float get() {
        return event.getY()
    }
    /**
     * With y 120 and offset 40 this returns 160, while y2 stays 120.
     */
    val adjustedY: Float get() {
        return event.getY() + yOffset
    }
}
