/*
 * Loads the monospace asset font once into a file-level cache. It also builds monospace paints
 * that use this font only when asked.
 */
package ru.garrimex.guitarsongs.core.graphics

import android.content.Context
import android.graphics.Typeface
import ru.garrimex.guitarsongs.core.DeviceEnvironment
import ru.garrimex.platform.toContext

private var cachedTypeface: Typeface? = null

fun loadMonospaceTypeface(context: Context): Typeface {
    val cached = cachedTypeface
    if (cached != null) return cached

    return Typeface.createFromAsset(context.assets, "RobotoMono-VariableFont_wght.ttf").also {
        cachedTypeface = it
    }
}

fun createMonospacePaint(
    gsContext: DeviceEnvironment,
    loadTypeface: Boolean
): TextPaint2 =
    TextPaint2(FontFamily2.TF_MONOSPACE).apply {
        // Without loading, the paint keeps Typeface.MONOSPACE set by TextPaint2's init.
        if (loadTypeface) setTypeface(loadMonospaceTypeface(gsContext.toContext()))
    }
