package com.velvovik.sdk.nativead

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * The views of the app's native ad layout that a network binds the ad's assets to. Any of them
 * may be missing; clickableViews are the views that open the ad when tapped.
 */
class NativeAdAssets {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var advertiserView: View? = null
    var storeView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var iconView: ImageView? = null
    var mediaView: ImageView? = null
    var adChoicesView: ViewGroup? = null
    val clickableViews: MutableList<View> = ArrayList()
}
