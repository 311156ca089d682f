/*
 * Adapts a loaded Mintegral native campaign to the mediation native ad. The constructor copies
 * text, rating, icon and image URLs, drawables, and video and aspect-ratio hints from the
 * campaign. One of the bid or non-bid native handlers is kept for registering, unregistering and
 * releasing views. The campaign's image-load callbacks finish the load by reporting the ad to the
 * stored request once and then clearing it. While a video is pending, a delayed main-thread task
 * re-adds the media view to its parent; video start or unregistering cancels that task. destroy
 * releases the view and handlers and drops the campaign, which makes isExpired true.
 */
package com.velvovik.adapters.mintegral

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.base.MainExecutor
import com.velvovik.sdk.base.TaskHandle
import com.velvovik.sdk.nativead.NativeAdAssets
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.OnImageLoadListener
import com.mbridge.msdk.out.OnMBMediaViewListener
import com.mbridge.msdk.widget.MBAdChoice

internal class MintegralNativeAd(
        ad: Campaign,
        request: MediationNativeAdRequest,
        private var nativeHandler: MBNativeHandler?,
        private var bidNativeHandler: MBBidNativeHandler?
) : MediationNativeAd(23, request.unitId), OnMBMediaViewListener, OnImageLoadListener {

    private var request: MediationNativeAdRequest? = request
    /**
     * Delay before the media view is re-added, read from the request's native_restore_ms
     * parameter, with 500 as the default.
     */
    private var restoreMs = request.getIntParameter("native_restore_ms", 500)
    private var campaign: Campaign? = ad
    /**
     * Read once at construction, so later changes to the mute setting do not reach this ad's media
     * view.
     */
    private val videoSoundMuted = AdsDebugConfig.settings.isMuteVideo()
    /**
     * Handle of the pending re-attach task; it is null when no task is scheduled.
     */
    private var renderJob: TaskHandle? = null

    private var mediaView: MBMediaView? = null

    init {
        setHeadline(ad.appName)
        setBody(ad.appDesc)
        setCallToAction(ad.adCall)
        setStarRating(ad.rating)
        // The count is passed as text, so 120 becomes "120".
        setReviewCount(ad.numberRating.toString())
        setStore(null)

        // URL strings are parsed only when isValidUrl accepts them; the drawables below are set
        // whatever the URL check says.
        if (isValidUrl(ad.iconUrl)) {
            setIconUri(Uri.parse(ad.iconUrl))
        }
        if (isValidUrl(ad.imageUrl)) {
            setMediaImageUri(Uri.parse(ad.imageUrl))
        }
        setIconDrawable(ad.iconDrawable)
        setMediaImageDrawable(ad.bigDrawable)
        // Video content is first guessed from the encoded video URL, and only for a CampaignEx;
        // any other campaign gets false.
        setHasVideoContent(if (ad is CampaignEx) isValidUrl(ad.videoUrlEncode) else false)
        // 16:9 is the fallback ratio when neither size string below parses.
        setMediaAspectRatio(16f / 9f)
        if (ad is CampaignEx) {
            // A parsed video resolution wins and marks video content. Failing that, a parsed image
            // size marks the ad as image-only. If neither parses, the URL-based guess and 16:9
            // stay.
            if (parseAspectRatio(ad.videoResolution)) {
                setHasVideoContent(true)
            } else if (parseAspectRatio(ad.imageSize)) {
                setHasVideoContent(false)
            }
        }
    }

    /**
     * Splits a "WxH" string on 'x' and sets width divided by height as the aspect ratio, so
     * "1280x720" gives about 1.78. Returns false for null, empty, non-numeric input or a part
     * count other than two.
     */
    private fun parseAspectRatio(size: String?): Boolean {
        try {
            if (size.isNullOrEmpty()) return false
            val values = size.split('x')
            if (values.size == 2) {
                setMediaAspectRatio(values[0].toFloat() / values[1].toFloat())
                return true
            }
        } catch (ignored: Throwable) {
        }
        return false
    }

    private fun isValidUrl(url: String?): Boolean {
        // Rejects null, blank text and the exact text "null".
        return url != null && url.trim().isNotEmpty() && url != "null"
    }

    override fun createAdChoicesView(context: Context): View? {
        val campaign = campaign
        if (campaign != null) {
            val adChoice = MBAdChoice(context)
            adChoice.setCampaign(campaign)
            return adChoice
        }
        return null
    }

    override fun createMediaView(context: Context): View? {
        val campaign = campaign
        // The view is built once and cached, so later calls return the same instance.
        if (mediaView == null && campaign != null) {
            mediaView = MBMediaView(context).apply {
                // Sound is on unless the mute setting read at construction was set.
                this.setVideoSoundOnOff(!videoSoundMuted)
                this.setOnMediaViewListener(this@MintegralNativeAd)
                this.setAllowVideoRefresh(false)
                this.setNativeAd(campaign)
            }
        }
        return mediaView
    }

    override fun unregisterViews(view: ViewGroup, container: ViewGroup, assets: NativeAdAssets) {
        // The pending re-attach is cancelled first so it cannot run against views that are being
        // taken down.
        renderJob?.cancel()
        renderJob = null
        val campaign = campaign
        if (campaign != null) {
            bidNativeHandler?.unregisterView(null, assets.clickableViews, campaign)
            nativeHandler?.unregisterView(null, assets.clickableViews, campaign)
        }
    }

    override fun registerViews(
            view: ViewGroup,
            container: ViewGroup,
            assets: NativeAdAssets,
            listener: MediationListener
    ) {
        val campaign = campaign
        if (campaign != null) {
            // The re-attach is scheduled only when a media view was created and the ad is marked
            // as having video content.
            if (mediaView != null && hasVideoContent()) {
                // Re-attaches the media view when the video has not started within restoreMs
                renderJob = MainExecutor.postDelayed(restoreMs) {
                    // Clearing the handle first records that no task is pending once this one
                    // runs.
                    renderJob = null
                    val mediaView = mediaView
                    if (mediaView != null) {
                        val parent = mediaView.parent as? ViewGroup
                        if (parent != null) {
                            // Removing the view and adding it back to the same parent places it
                            // last among that parent's children.
                            parent.removeView(mediaView)
                            parent.addView(mediaView)
                        }
                    }
                }
            }
            val views = assets.clickableViews
            // The elvis falls back to the non-bid handler only when the bid handler is null,
            // because a non-null bid handler makes the call return Unit rather than null.
            bidNativeHandler?.registerView(view, views, campaign)
                    ?: nativeHandler?.registerView(view, views, campaign)
        } else {
            // After destroy the campaign is gone, so registering throws instead of doing nothing.
            throw UnsupportedOperationException()
        }
    }

    override fun destroy() {
        super.destroy()
        mediaView?.destory()
        mediaView = null
        // Each handler's listener is cleared before release, and the field is nulled afterwards.
        bidNativeHandler?.let {
            it.setAdListener(null)
            it.bidRelease()
            bidNativeHandler = null
        }
        nativeHandler?.let {
            it.setAdListener(null)
            it.release()
            nativeHandler = null
        }
        // Dropping the campaign makes isExpired return true and makes a later registerViews throw.
        campaign = null
    }

    override fun isExpired(): Boolean {
        return super.isExpired() || campaign == null
    }

    override fun loadError(message: String?) {
        // A failed image load is treated as a finished one with an id matching neither branch, so
        // the ad is still reported loaded with whatever drawables it has.
        loadSuccess(null, 100)
    }

    override fun loadSuccess(bitmap: Drawable?, viewId: Int) {
        // Returns silently once the request has already been answered.
        val request = request ?: return
        val campaign = campaign
        if (campaign == null) {
            request.onFailure(AdStatus(0, "Loaded ad is lost"))
            return
        }
        when (viewId) {
            // This branch takes the icon from the campaign. It reports the ad as loaded when there
            // is no icon or the big image is already present; otherwise it requests the big image
            // next, with this object as the listener.
            2 -> {
                setIconDrawable(campaign.iconDrawable)
                if (getIconDrawable() == null || getMediaImageDrawable() != null) {
                    request.onAdLoaded(this)
                    this.request = null
                } else {
                    campaign.loadImageUrlAsyncWithBlock(this)
                }
            }
            3 -> {
                // The big image is the last step of the chain, so the ad is reported as loaded in
                // every case.
                setMediaImageDrawable(campaign.bigDrawable)
                request.onAdLoaded(this)
                this.request = null
            }
            else -> {
                request.onAdLoaded(this)
                this.request = null
            }
        }
    }

    override fun onStartRedirection(campaign: Campaign?, url: String?) {
    }

    override fun onRedirectionFailed(campaign: Campaign?, url: String?) {
    }

    override fun onFinishRedirection(campaign: Campaign?, url: String?) {
    }

    override fun onVideoAdClicked(campaign: Campaign?) {
        listener?.onAdClicked(this)
    }

    override fun onVideoStart() {
        listener?.let {
            if (AdsDebugConfig.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "${it.logTag}: On Video Start")
            }
        }
        // Once the video starts the re-attach is no longer needed, so the pending task is
        // cancelled.
        renderJob?.cancel()
        renderJob = null
    }

    override fun onEnterFullscreen() {
    }

    override fun onExitFullscreen() {
    }
}
