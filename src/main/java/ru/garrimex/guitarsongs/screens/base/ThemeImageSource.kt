/*
 * Implements ColorScheme by reading the current Android theme. Most parts are drawables resolved
 * through theme attributes and turned into wrapped bitmaps, and two parts are plain colours.
 * Attribute lookups fill one shared TypedValue. Drawable loading runs through loadAttrDrawable,
 * then loadDrawable, then toBitmapImage.
 */
package ru.garrimex.guitarsongs.screens.base

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import ru.garrimex.guitarsongs.R
import ru.garrimex.guitarsongs.activities.utils.UiUtils
import ru.garrimex.guitarsongs.core.graphics.BitmapWrapper
import ru.garrimex.guitarsongs.core.graphics.Color2
import ru.garrimex.guitarsongs.core.screens.base.ColorScheme

class ThemeImageSource(context: Context) : ColorScheme {

    /**
     * A scratch value reused by every lookup; each call reads the result right after resolving,
     * before another lookup overwrites it.
     */
    private val typedValue: TypedValue = TypedValue()
    private val theme: Resources.Theme = context.theme
    private val resources: Resources = context.resources

    /**
     * Loads at medium density whatever the screen density is, and returns null when the drawable
     * is missing or the bitmap can't be allocated.
     */
    private fun loadDrawable(id: Int): BitmapWrapper? {
        try {
            return ResourcesCompat.getDrawableForDensity(
                resources,
                id,
                DisplayMetrics.DENSITY_MEDIUM,
                theme
            )?.toBitmapImage()

        } catch (oom: OutOfMemoryError) {
            // not enough memory to allocate the bitmap
            return null
        }
    }

    private fun loadAttrDrawable(attrId: Int): BitmapWrapper? {
        return loadDrawable(resolveAttrResourceId(attrId))
    }

    /**
     * A BitmapDrawable hands over its own bitmap, marked non-recyclable because the drawable still
     * holds it. Any other drawable is rendered once into a new ARGB_8888 bitmap at its intrinsic
     * size, which the wrapper owns and marks recyclable.
     */
    private fun Drawable.toBitmapImage(): BitmapWrapper {
        if (this is BitmapDrawable) {
            val bitmap = bitmap
            return BitmapWrapper(bitmap, recyclable = false)
        }
        val bitmap =
            Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        setBounds(0, 0, canvas.width, canvas.height)
        draw(canvas)
        return BitmapWrapper(bitmap, recyclable = true)
    }

    private fun resolveColor(id: Int): Int {
        return UiUtils.resolveColorAttr(
            resources,
            theme,
            typedValue,
            id
        )
    }

    /**
     * References are resolved, so typedValue.resourceId is the final drawable id the attribute
     * points to.
     */
    private fun resolveAttrResourceId(attrId: Int): Int {
        theme.resolveAttribute(
            attrId, typedValue,
            true
        )
        return typedValue.resourceId
    }

    /**
     * The non-null getters assert with !!, so a failed load throws NullPointerException instead of
     * returning null.
     */
    override fun getPrimary(): BitmapWrapper {
        return loadAttrDrawable(R.attr.primaryDrawable)!!
    }

    override fun getPrimaryVariant(): BitmapWrapper {
        return loadAttrDrawable(R.attr.primaryVariantDrawable)!!
    }

    /**
     * Unlike the other images, this one comes from a fixed drawable id rather than a theme
     * attribute, and it may be null.
     */
    override fun getSecondary(): BitmapWrapper? {
        return loadDrawable(R.drawable.secondaryDrawable)
    }

    override fun getSecondaryVariant(): BitmapWrapper {
        return loadAttrDrawable(R.attr.secondaryVariantDrawable)!!
    }

    override fun getTypography(): Color2 {
        return Color2(resolveColor(R.attr.typographyColor))
    }

    override fun getBackground(): BitmapWrapper {
        return loadAttrDrawable(R.attr.backgroundDrawable)!!
    }

    override fun getSurface(): BitmapWrapper {
        return loadAttrDrawable(R.attr.surfaceDrawable)!!
    }

    override fun getError(): BitmapWrapper {
        return loadAttrDrawable(R.attr.errorDrawable)!!
    }

    override fun getOnPrimary(): BitmapWrapper {
        return loadAttrDrawable(R.attr.onPrimaryDrawable)!!
    }

    override fun getOnSecondary(): BitmapWrapper {
        return loadAttrDrawable(R.attr.onSecondaryDrawable)!!
    }

    override fun getOnBackground(): BitmapWrapper {
        return loadAttrDrawable(R.attr.onBackgroundDrawable)!!
    }

    override fun getShape(): Color2 {
        return Color2(resolveColor(R.attr.shapeColor))
    }

    override fun getDivider(): BitmapWrapper {
        return loadAttrDrawable(R.attr.dividerDrawable)!!
    }

    override fun getHint(): BitmapWrapper {
        return loadAttrDrawable(R.attr.hintDrawable)!!
    }

}
