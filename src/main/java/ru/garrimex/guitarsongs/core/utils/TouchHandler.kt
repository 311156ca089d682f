/*
 * Keeps tappable rectangles and vertical pause marks for a screen and turns touch events into
 * taps. addArea and addPausePos register entries, and clear removes them. onTouch remembers the
 * area hit on DOWN, forgets it when a MOVE leaves that area or on CANCEL, and on UP reports the
 * area only if the finger is in that same one. consumePausePos hands out each pause delay once.
 */
package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.guitarsongs.core.MotionEventWrapper
import ru.garrimex.guitarsongs.core.TouchAction
import ru.garrimex.guitarsongs.core.entities.enums.MenuAction

class TouchHandler() {
    private val areas: MutableList<TouchArea> = mutableListOf()
    private val pausePositions: MutableList<PausePos> = mutableListOf()
    private var activeArea: TouchArea? = null
    private var downX: Int = 0
    private var downY: Int = 0

    /**
     * Bounds are inclusive on all four sides; Consumed signals that an event was absorbed without
     * producing a tap.
     */
    sealed class TouchArea(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        class ChordArea(left: Int, top: Int, right: Int, bottom: Int, val chord: Chord) : TouchArea(left, top, right, bottom)

        class ActionArea(left: Int, top: Int, right: Int, bottom: Int, val action: MenuAction) : TouchArea(left, top, right, bottom)

        object Consumed : TouchArea(0, 0, 0, 0)
    }

    private data class PausePos(
        val y: Int,
        var delay: Int,
        var isUsed: Boolean = false) {
    }

    /**
     * Areas are tested in insertion order, so among overlapping areas the one added first wins.
     */
    private fun findArea(x: Int, y: Int): TouchArea? = areas.firstOrNull { it.left <= x && x <= it.right && it.top <= y && y <= it.bottom }

    fun addArea(action: TouchArea) {
        areas.add(action)
    }

    fun addPausePos(yPosition: Int, delay: Int) {
        pausePositions.add(PausePos(yPosition, delay))
    }

    /**
     * Returns Consumed while a press stays inside its area, the area itself on a matching UP, and
     * null otherwise.
     */
    fun onTouch(event: MotionEventWrapper): TouchArea? {
        val x = event.x2.toInt()
        val y = event.adjustedY.toInt()

        when (event.actionType) {
            TouchAction.DOWN -> {
                activeArea = findArea(x, y)
                if (activeArea != null) {
                    downX = x
                    downY = y
                    return TouchArea.Consumed
                }
            }

            TouchAction.MOVE -> {
                activeArea?.let {
                    if (x in it.left..it.right && y in it.top..it.bottom) {
                        return TouchArea.Consumed
                    } else {
                        activeArea = null
                    }
                }
            }

            TouchAction.UP -> {
                val currentArea = findArea(x, y)
                val targetArea = activeArea

                var result: TouchArea? = null

                // a tap counts only when it ends in the area where it started
                if (currentArea != null && targetArea == currentArea) {
                    // The area classes are not data classes, so the == above compares identity:
                    // DOWN and UP must hit the same registered object.
                    result = currentArea
                }

                return result
            }

            TouchAction.CANCEL -> {
                activeArea = null
            }
        }

        return null
    }

    /**
     * Returns the delay of the first unused pause lying above y in insertion order and marks that
     * pause used, or -1 when none is left; a pause at exactly y is not taken.
     */
    fun consumePausePos(y: Int) : Int {
        val pp = pausePositions.firstOrNull { !it.isUsed && it.y < y }

        pp?.isUsed = true

        return pp?.delay ?: -1
    }

    /**
     * Resets only the registered areas and pauses; activeArea keeps its value.
     */
    fun clear() {
        areas.clear()
        pausePositions.clear()
    }
}
