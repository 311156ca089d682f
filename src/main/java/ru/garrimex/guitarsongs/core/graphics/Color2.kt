/*
 * Holds a packed ARGB color, given directly or looked up from a ColorName.
 */
package ru.garrimex.guitarsongs.core.graphics

class Color2(val argb:Int) {
    constructor(stdColor: ColorName) : this(ColorMapper.toArgb(stdColor))
}
