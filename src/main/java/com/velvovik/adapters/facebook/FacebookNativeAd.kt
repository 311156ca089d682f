/*
 * Adapts a Facebook NativeAd into a mediation native ad: the constructor starts a bid-based load,
 * onAdLoaded copies the SDK's headline, body, images and other assets into the base class, and
 * registerViews hands the app's views to the SDK for click and impression tracking. A single
 * MediaView is created lazily, reused, and released in destroy. The request lives only until the
 * first load or error callback, so one outcome is reported.
 */
package com.velvovik.adapters.facebook

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.api.MediationListener
import com.velvovik.mediation.core.BidResult
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.nativead.NativeAdAssets
import com.cleversolutions.ads.AdStatus
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdListener

internal class FacebookNativeAd(
    request: MediationNativeAdRequest
) : MediationNativeAd(), BidResult, NativeAdListener {

    private val nativeAd = NativeAd(request.context, request.unitId)
    private var request: MediationNativeAdRequest? = request
    private var mediaView: MediaView? = null

    init {
        FacebookUtils.bindRequest(nativeAd, request)
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()
                .withAdListener(this)
                .withBid(request.bidResponse)
                .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                .withPreloadedIconView(-1, -1)
                .build()
        )
    }

    private fun bindAssets() {
        setHeadline(nativeAd.adHeadline)
        setAdvertiser(nativeAd.advertiserName)
        setBody(nativeAd.adUntrimmedBodyText)
        setCallToAction(nativeAd.adCallToAction)
        // Cover and icon URLs become Uris only when present; otherwise null is passed.
        setMediaImageUri(nativeAd.adCoverImage?.url?.let(Uri::parse))
        setIconDrawable(nativeAd.preloadedIconViewDrawable)
        setIconUri(nativeAd.adIcon?.url?.let(Uri::parse))
        setMediaAspectRatio(nativeAd.aspectRatio)
        setHasVideoContent(nativeAd.adCreativeType == NativeAd.AdCreativeType.VIDEO)
    }

    override fun createAdChoicesView(context: Context): View {
        val adOptionView = AdOptionsView(context, nativeAd, null)
        adOptionView.setIconSizeDp(15)
        adOptionView.setSingleIcon(true)
        return adOptionView
    }

    /**
     * Returns the cached view when one exists, so registerViews and any other caller share a
     * single MediaView.
     */
    override fun createMediaView(context: Context): MediaView {
        return mediaView ?: MediaView(context).also { mediaView = it }
    }

    override fun isExpired(): Boolean {
        return super.isExpired() || nativeAd.isAdInvalidated
    }

    override fun onAdClicked(ad: Ad?) {
        listener?.onAdClicked(this)
    }

    /**
     * The request is taken and cleared before the validity check, so a later callback cannot
     * report again; an ad already invalidated at load is reported as EXPIRED with no assets bound.
     */
    override fun onAdLoaded(ad: Ad?) {
        val adRequest = request ?: return
        request = null

        if (nativeAd.isAdInvalidated) {
            adRequest.onFailure(AdStatus.EXPIRED)
        } else {
            bindAssets()
            adRequest.onAdLoaded(this)
        }
    }

    override fun onError(ad: Ad?, error: AdError) {
        request?.onFailure(FacebookUtils.toMediationError(error))
        request = null
    }

    override fun onLoggingImpression(ad: Ad?) {
        listener?.onAdImpression(this)
    }

    override fun onMediaDownloaded(ad: Ad?) {
    }

    override fun registerViews(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssets,
        listener: MediationListener
    ) {
        val clickableViews = assets.clickableViews
        // With no clickable views nothing is registered with the SDK.
        if (clickableViews.isEmpty()) return

        val mediaView = createMediaView(view.context)
        // The media view is appended to the caller's clickable list, so it also receives clicks.
        clickableViews.add(mediaView)

        nativeAd.registerViewForInteraction(
            view, mediaView, assets.iconView, clickableViews
        )
    }

    override fun unregisterViews(view: ViewGroup, container: ViewGroup, assets: NativeAdAssets) {
        nativeAd.unregisterView()
    }

    /**
     * Clearing the request stops any pending load result being reported after teardown, and the
     * cached MediaView is dropped before the SDK ad is released.
     */
    override fun destroy() {
        super.destroy()
        request = null
        mediaView?.destroy()
        mediaView = null
        nativeAd.destroy()
    }

}
