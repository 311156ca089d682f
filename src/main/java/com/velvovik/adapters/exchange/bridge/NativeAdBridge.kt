/*
 * Turns a parsed exchange native response into a mediation native ad. The constructor copies text
 * assets, images and an optional VideoView renderer into the base class. Media views are created
 * on demand, and registerViews binds clicks. Taps on the ad report an impression through the first
 * tracker. Clicks open the click URL or the fallback URL, fire the click trackers once and notify
 * the listener.
 */
package com.velvovik.adapters.exchange.bridge

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.velvovik.adapters.exchange.api.rendering.VideoView
import com.velvovik.adapters.exchange.nativead.NativeAdResponse
import com.velvovik.adapters.exchange.rendering.utils.helpers.UrlOpener
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.AdClickHandler
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.api.MediationManager
import com.velvovik.sdk.nativead.NativeAdAssets

internal class NativeAdBridge(data: NativeAdResponse) : MediationNativeAd(), AdClickHandler {

    private val videoView: VideoView? = data.renderer
    private val clickUrl = data.clickUrl
    private val clickTrackers = data.clickTrackers
    private val impressionUrls = data.impressionTrackers

    private val htmlContent = data.privacy
    private val landingUrl = data.fallbackUrl

    private var defaultView: View? = null

    init {
        setHeadline(data.title)

        // Each asset falls back to alternative data values when the preferred one is missing
        val dataValues = data.dataValues
        setBody(
            dataValues.getOrNull(2) as String?
                ?: dataValues.getOrNull(10) as String?
                ?: dataValues.getOrNull(9) as String?
                ?: dataValues.getOrNull(0) as String?
        )
        setCallToAction(dataValues.getOrNull(12) as String?)
        setAdvertiser(
            dataValues.getOrNull(1) as String?
                ?: dataValues.getOrNull(11) as String?
                ?: dataValues.getOrNull(8) as String?
        )
        setPrice(
            dataValues.getOrNull(7) as String?
                ?: dataValues.getOrNull(6) as String?
        )
        // The rating is parsed from text, so "4.5" gives 4.5 and text that is not a number gives
        // null.
        setStarRating((dataValues.getOrNull(3) as String?)?.toDoubleOrNull())

        setReviewCount(
            dataValues.getOrNull(4) as String?
                ?: dataValues.getOrNull(5) as String?
        )
        // An empty or missing cover URL clears the media image instead of parsing an empty Uri.
        val coverUri = data.mainImage?.url
        coverUri
            ?.takeIf { it.isNotEmpty() }
            ?.let { setMediaImageUri(Uri.parse(it)) }
            ?: run { setMediaImageUri(null) }

        // Media presence is decided by the icon and video steps below, not by the cover image.
        setHasMedia(false)

        // A usable icon replaces the cover as the media image. A 300x250 icon gives an aspect
        // ratio of 1.2, and a zero or missing side skips the ratio.
        data.iconImage?.let {
            val uri = it.url?.takeIf { url -> url.isNotEmpty() }
            if (uri != null) {
                setHasMedia(true)
                setMediaImageUri(Uri.parse(uri))
                val width = it.width
                val height = it.height
                if (width != null && width > 0 && height != null && height != 0) {
                    setMediaAspectRatio(width.toFloat() / height.toFloat())
                }
            }
        }

        // The video renderer is handled last, so its ratio overrides the icon's; a 1280x720
        // creative gives about 1.78. Clicks on the video come back to onClick.
        videoView?.let {
            setHasMedia(true)
            setHasVideoContent(true)
            it.setOnClickVideoListener(this)

            it.adViewManager?.currentCreative?.mediaSize?.let { video ->
                if (video.height > 0 && video.width > 0) {
                    setMediaAspectRatio(video.width.toFloat() / video.height)
                }
            }
        }
    }

    override fun createAdChoicesView(context: Context): View? {
        return buildHtmlView(context, htmlContent)
    }

    override fun createMediaView(context: Context): View? {
        // The video view is returned with autoplay on; otherwise the base view is created once and
        // cached in defaultView for later calls and for registerViews.
        return videoView?.let {
            it.setAutoPlay(true)
            it
        } ?: defaultView ?: super.createMediaView(context).also { defaultView = it }
    }

    override fun onNativeRendered(view: ViewGroup, container: ViewGroup, assets: NativeAdAssets) {
        super.onNativeRendered(view, container, assets)
        videoView?.play()
    }

    override fun registerViews(view: ViewGroup, container: ViewGroup, assets: NativeAdAssets, listener: MediationListener) {
        val clickableViews = assets.clickableViews
        // A video view gets the current activity and is attached; otherwise the cached default
        // media view, if createMediaView made one, joins the clickable views.
        if (videoView != null) {
            listener.getContextService().getActivity()?.let {
                videoView.adViewManager?.setActivity(it)
            }
            videoView.attach()
        } else defaultView?.let(clickableViews::add)
        registerClickableViews(clickableViews)
        registerAdView(view)
    }

    override fun onViewTapped(view: View) {
        reportImpression()
    }

    override fun onLinkTapped(url: String) {
        reportImpression()
    }

    /**
     * Only the first impression tracker is sent; with no trackers, the listener is told directly
     * that the ad was shown.
     */
    private fun reportImpression() {
        val impression = impressionUrls.firstOrNull()
        if (impression != null) {
            MediationManager.sendUrl(impression, this)
        } else {
            listener?.onAdShown(this)
        }
    }

    /**
     * The click URL is tried first, and the landing URL is tried if the click URL is empty or
     * opening it throws. True means one of them opened without an exception.
     */
    private fun openClickUrl(view: View): Boolean {
        try {
            if (!clickUrl.isNullOrEmpty()) {
                UrlOpener.open(view.context, clickUrl)
                return true
            }
        } catch (ignored: Exception) {
        }
        if (!landingUrl.isNullOrEmpty()) {
            try {
                UrlOpener.open(view.context, landingUrl)
                return true
            } catch (ignored: Exception) {
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        if (v != null && openClickUrl(v)) {
            // Trackers are sent once and cleared, so a later click only opens the URL and reports
            // the click again.
            if (clickTrackers.isNotEmpty()) {
                clickTrackers.forEach {
                    MediationManager.sendUrl(it, null)
                }
                clickTrackers.clear()
            }
            listener?.onAdClicked(this)
        }
    }

    override fun destroy() {
        super.destroy()
        videoView?.destroyView()
    }
}
