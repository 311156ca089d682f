package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.nativead.NativeAdAssets

/**
 * A loaded native ad: the assets a network gives (texts, icon, media) and the views it builds or
 * binds when the app shows the ad in its own layout.
 */
abstract class MediationNativeAd(sourceId: Int = 33, unitId: String = "") : MediationAd(sourceId, unitId) {
    private var headline: String? = null
    private var body: String? = null
    private var callToAction: String? = null
    private var advertiser: String? = null
    private var store: String? = null
    private var price: String? = null
    private var starRating: Double? = null
    private var reviewCount: String? = null
    private var adLabel: String? = null
    private var iconDrawable: Drawable? = null
    private var iconUri: Uri? = null
    private var mediaImageDrawable: Drawable? = null
    private var mediaImageUri: Uri? = null
    private var mediaAspectRatio = 0f
    private var mediaHeight = 0
    private var hasVideoContent = false
    private var hasMedia = false
    private var adChoicesPlacement = 1

    fun getHeadline(): String? = headline
    fun setHeadline(value: String?) { headline = value }
    fun getBody(): String? = body
    fun setBody(value: String?) { body = value }
    fun getCallToAction(): String? = callToAction
    fun setCallToAction(value: String?) { callToAction = value }
    fun getAdvertiser(): String? = advertiser
    fun setAdvertiser(value: String?) { advertiser = value }
    fun getStore(): String? = store
    fun setStore(value: String?) { store = value }
    fun getPrice(): String? = price
    fun setPrice(value: String?) { price = value }
    fun getStarRating(): Double? = starRating
    fun setStarRating(value: Double?) { starRating = value }
    fun getReviewCount(): String? = reviewCount
    fun setReviewCount(value: String?) { reviewCount = value }
    fun getAdLabel(): String? = adLabel
    fun setAdLabel(value: String?) { adLabel = value }
    fun getIconDrawable(): Drawable? = iconDrawable
    fun setIconDrawable(value: Drawable?) { iconDrawable = value }
    fun getIconUri(): Uri? = iconUri
    fun setIconUri(value: Uri?) { iconUri = value }
    fun getMediaImageDrawable(): Drawable? = mediaImageDrawable
    fun setMediaImageDrawable(value: Drawable?) { mediaImageDrawable = value }
    fun getMediaImageUri(): Uri? = mediaImageUri
    fun setMediaImageUri(value: Uri?) { mediaImageUri = value }
    fun getMediaAspectRatio(): Float = mediaAspectRatio
    fun setMediaAspectRatio(value: Float) { mediaAspectRatio = value }
    fun getMediaHeight(): Int = mediaHeight
    fun setMediaHeight(value: Int) { mediaHeight = value }
    fun hasVideoContent(): Boolean = hasVideoContent
    fun setHasVideoContent(value: Boolean) { hasVideoContent = value }
    fun hasMedia(): Boolean = hasMedia
    fun setHasMedia(value: Boolean) { hasMedia = value }
    fun getAdChoicesPlacement(): Int = adChoicesPlacement
    fun setAdChoicesPlacement(value: Int) { adChoicesPlacement = value }

    /** The network's AdChoices (privacy) view, or null when it has none. */
    open fun createAdChoicesView(context: Context): View? = null

    /** The view of the main image, from the drawable or the URI the network gave. */
    open fun createMediaView(context: Context): View? {
        val drawable = mediaImageDrawable
        val uri = mediaImageUri
        if (drawable == null && uri == null) return null
        return ImageView(context).apply {
            if (drawable != null) setImageDrawable(drawable) else setImageURI(uri)
        }
    }

    /** Binds the app's views to the ad, so the network counts its impression and clicks. */
    open fun registerViews(view: ViewGroup, container: ViewGroup, assets: NativeAdAssets, listener: MediationListener) {
    }

    open fun unregisterViews(view: ViewGroup, container: ViewGroup, assets: NativeAdAssets) {
    }

    /** The ad's views are laid out in the app's layout. */
    open fun onNativeRendered(view: ViewGroup, container: ViewGroup, assets: NativeAdAssets) {
    }

    /** Taps on the views open the ad through this ad, when it handles its own clicks. */
    fun registerClickableViews(views: List<View>) {
        val handler = this as? View.OnClickListener ?: return
        for (view in views) view.setOnClickListener(handler)
    }

    /** The ad's impression is counted once its view is on screen. */
    fun registerAdView(view: View) {
        view.post { if (view.isShown) listener?.onAdImpression(this) }
    }

    /** A view showing the given HTML, or null without any. */
    fun buildHtmlView(context: Context, html: String?): View? {
        if (html.isNullOrEmpty()) return null
        return WebView(context).apply { loadData(html, "text/html", "UTF-8") }
    }
}
