package com.velvovik.sdk.android

import ru.garrimex.guitarsongs.R

/**
 * Layout attributes of the banner view: the size chosen in XML.
 */
object CasStyleable {
    @JvmField
    val attrs: IntArray = R.styleable.CASBannerView

    @JvmField
    val adSizeIndex: Int = R.styleable.CASBannerView_casBannerSize
}
