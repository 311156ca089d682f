/*
 * Caches one app-wide drawable in the enum's single instance and loads it on first request.
 */
package ru.garrimex.guitarsongs.activities.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import ru.garrimex.guitarsongs.R

/**
 * The background of the Wood design, loaded once.
 */
enum class DrawableCache {
    Instance;

    private var drawable: Drawable? = null

    /**
     * The drawable is loaded through the application context, so the cached object keeps no
     * activity alive; !! throws if the resource resolves to null.
     */
    fun getDrawable(context: Context): Drawable =
        drawable ?: ContextCompat.getDrawable(context.applicationContext, R.drawable.wood_background)!!.also { drawable = it }
}
