/*
 * Float rectangle whose left edge is fixed and other edges mutable; the Int constructor converts
 * each edge.
 */
package ru.garrimex.guitarsongs.core.graphics

class FloatRect(
    val left:Float = 0f,
    var top:Float = 0f,
    var right:Float = 0f,
    var bottom:Float = 0f
){
    constructor(left: Int, top: Int, right: Int, bottom: Int) : this(
        left.toFloat(),
        top.toFloat(),
        right.toFloat(),
        bottom.toFloat()
    )

    /**
     * e.g. left 2, right 8 gives 5.
     */
    val centerX get() = (left + right) * 0.5f

    val height get() = bottom - top
}
