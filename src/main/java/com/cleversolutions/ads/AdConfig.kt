package com.cleversolutions.ads

import android.content.Context
import android.graphics.Point

/**
 * Banner size in dp. An adaptive size fits the given width with a standard banner height; an
 * inline size may use up to its height.
 */
class AdConfig private constructor(val width: Int, val height: Int, private val mode: Int) {

    val isAdaptive: Boolean get() = mode == 1

    val isInline: Boolean get() = mode == 2

    /** The size in pixels for the context's screen density. */
    fun getSize(context: Context): Point {
        val density = context.resources.displayMetrics.density
        return Point((width * density).toInt(), (height * density).toInt())
    }

    /** The standard fixed size this one fits: medium rectangle, leaderboard or banner. */
    fun toFixed(): AdConfig = when {
        width >= 300 && height >= 250 -> MEDIUM_RECTANGLE
        width >= 728 && height >= 90 -> LEADERBOARD
        else -> BANNER
    }

    fun isBanner(): Boolean = toFixed() !== MEDIUM_RECTANGLE

    fun isRectangle(): Boolean = toFixed() === MEDIUM_RECTANGLE

    override fun equals(other: Any?): Boolean =
        other is AdConfig && other.width == width && other.height == height && other.mode == mode

    override fun hashCode(): Int = (width * 31 + height) * 31 + mode

    override fun toString(): String = "(${width}x$height)"

    companion object {
        @JvmField val BANNER = AdConfig(320, 50, 0)
        @JvmField val LEADERBOARD = AdConfig(728, 90, 0)
        @JvmField val MEDIUM_RECTANGLE = AdConfig(300, 250, 0)
        @JvmField val LEADER = LEADERBOARD
        @JvmField val MREC = MEDIUM_RECTANGLE

        /** Adaptive banner for a width in dp: 90 dp high from leaderboard width, else 50 dp. */
        @JvmStatic
        fun getAdaptiveBanner(context: Context, width: Int): AdConfig =
            AdConfig(width, if (width >= 728) 90 else 50, 1)

        /** Adaptive banner as wide as the screen. */
        @JvmStatic
        fun adaptiveBanner(context: Context): AdConfig =
            getAdaptiveBanner(context, screenDp(context).x)

        @JvmStatic
        fun getInlineBanner(width: Int, maxHeight: Int): AdConfig = AdConfig(width, maxHeight, 2)

        /** Inline banner as wide as the screen, up to the screen's height. */
        @JvmStatic
        fun inlineBanner(context: Context): AdConfig {
            val screen = screenDp(context)
            return getInlineBanner(screen.x, screen.y)
        }

        private fun screenDp(context: Context): Point {
            val metrics = context.resources.displayMetrics
            return Point(
                (metrics.widthPixels / metrics.density).toInt(),
                (metrics.heightPixels / metrics.density).toInt()
            )
        }
    }
}
