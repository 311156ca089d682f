package com.velvovik.internal

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.AdConfig

/**
 * Layout params for banner views in their container.
 */
internal object LayoutUtils {
    /**
     * Fixed size of the ad in pixels, centred. Index 3 (any other size) stretches to the width.
     */
    fun createLayoutParams(size: AdConfig, context: Context, sizeIndex: Int): ViewGroup.LayoutParams {
        val px = size.getSize(context)
        val width = if (sizeIndex == 3) ViewGroup.LayoutParams.MATCH_PARENT else px.x
        return FrameLayout.LayoutParams(width, px.y, Gravity.CENTER)
    }

    fun createFullLayoutParams(size: AdConfig, context: Context): ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size.getSize(context).y, Gravity.CENTER)
    }

    /**
     * Detaches the view from an old parent so it can be added to the container.
     */
    fun prepareView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
