package com.velvovik.adapters.google.wrapper

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.nativead.NativeAd

/**
 * A native ad image handed to Google mediation as it is, from a drawable, a uri or both.
 */
class NativeImage(
    private val drawable: Drawable?,
    private val uri: Uri?,
    private val scale: Double
) : NativeAd.Image() {

    override fun getDrawable(): Drawable? = drawable

    override fun getUri(): Uri? = uri

    override fun getScale(): Double = scale
}
