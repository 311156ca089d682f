/*
 * Adapts a Google NativeAd to MediationNativeAd. init copies text, icon and media fields, and
 * bindWrapper can overwrite the media fields with those of the MediationNativeAd held by an
 * AdBridge. registerViews wraps the publisher's container in a NativeAdView, maps the asset views
 * onto it and binds the NativeAd. unregisterViews reverses that wrapping, and when there is a
 * wrapped ad, registration, unregistration and AdChoices creation are passed to it as well.
 * destroy drops both the NativeAd and the bridge, after which isExpired reports true.
 */
package com.velvovik.adapters.google

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationListener
import com.velvovik.sdk.nativead.NativeAdAssets
import com.cleversolutions.ads.AdFormatNames
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AdsDebugConfig
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class GoogleNativeAd(
    ad: NativeAd,
) : MediationNativeAd() {

    /**
     * Nullable so destroy can drop it; null makes registerViews report NOT_READY and isExpired
     * return true.
     */
    private var nativeAd: NativeAd? = ad
    private var wrapper: AdBridge? = null
    /**
     * Holds the view built by the first createMediaView call, which registerViews binds.
     */
    private var cachedView: View? = null

    init {
        setHeadline(ad.headline)
        setBody(ad.body)
        setCallToAction(ad.callToAction)
        setStarRating(ad.starRating)
        setAdvertiser(ad.advertiser)
        setStore(ad.store)
        setPrice(ad.price)
        setAdLabel("Ad")
        ad.icon?.let {
            setIconDrawable(it.drawable)
            setIconUri(it.uri)
        }
        // Default; only media content or a first image below sets it to true.
        setHasMedia(false)
        ad.mediaContent?.let { mediaContent ->
            setMediaAspectRatio(mediaContent.aspectRatio)
            setHasVideoContent(mediaContent.hasVideoContent())
            setHasMedia(true)
            setMediaImageDrawable(mediaContent.mainImage)
        } ?: run {
            // The image list is used only when the ad has no media content.
            ad.images.firstOrNull()?.let { image ->
                setHasMedia(true)
                setMediaImageDrawable(image.drawable)
                setMediaImageUri(image.uri)
                setMediaAspectRatio(image.scale.toFloat())
                // A scale of 0 or 1 is replaced by the drawable's own ratio, for example a
                // 1200x628 drawable gives about 1.91.
                if (getMediaAspectRatio() == 0f || getMediaAspectRatio() == 1f) {
                    getMediaImageDrawable()?.let {
                        setMediaAspectRatio(it.intrinsicWidth.toFloat() / it.intrinsicHeight)
                    }
                }
            }
        }
        // 120 for video and 0 otherwise; bindWrapper may override this.
        setMediaHeight(if (hasVideoContent()) 120 else 0)
    }

    /**
     * Null when there is no bridge or its ad is not a MediationNativeAd.
     */
    private fun getWrappedAd(): MediationNativeAd? =
        wrapper?.getAd() as? MediationNativeAd

    public override fun createAdChoicesView(context: Context): View? {
        getWrappedAd()?.let {
            return it.createAdChoicesView(context)
        }

        // 20dp square AdChoices icon
        return AdChoicesView(context).also {
            // For example, a density of 2.75 gives 20 * 2.75 = 55 px per side.
            val size = (context.resources.displayMetrics.density * 20).roundToInt()
            it.layoutParams = FrameLayout.LayoutParams(size, size)
        }
    }

    public override fun createMediaView(context: Context): View? {
        // Built once and reused; registerViews registers this same cached view, so without a prior call to createMediaView
        // no media view is bound.
        if (cachedView == null) {
            // Falls back to the base view when the NativeAd was destroyed or has no media content.
            cachedView = nativeAd?.mediaContent?.let { mediaContent ->
                MediaView(context).apply { setMediaContent(mediaContent) }
            } ?: super.createMediaView(context)
        }
        return cachedView
    }

    fun bindWrapper(wrapper: AdBridge?) {
        this.wrapper = wrapper
        // The wrapped ad's values replace those read from the NativeAd in init, and a null adLabel
        // falls back to "Ad".
        getWrappedAd()?.let {
            setMediaHeight(it.getMediaHeight())
            setMediaAspectRatio(it.getMediaAspectRatio())
            setHasMedia(it.hasMedia())
            setMediaImageDrawable(it.getMediaImageDrawable())
            setMediaImageUri(it.getMediaImageUri())
            setReviewCount(it.getReviewCount())
            setAdLabel(it.getAdLabel() ?: "Ad")
        }
    }

    public override fun unregisterViews(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssets
    ) {
        // This undoes the wrapping done in registerViews; it does nothing unless the NativeAdView sits at
        // child index 0.
        val nativeAdView = view.getChildAt(0) as? NativeAdView ?: return
        try {
            // Any Throwable from the wrapped ad is swallowed so that the view restoration below
            // still runs.
            getWrappedAd()?.unregisterViews(nativeAdView, container, assets)
        } catch (ignored: Throwable) {}

        view.removeView(nativeAdView)
        (container.parent as? ViewGroup)?.removeView(container)
        view.addView(container)
    }

    public override fun registerViews(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssets,
        listener: MediationListener
    ) {
        // Stops with a NOT_READY show failure after destroy.
        val ad = nativeAd ?: return listener.onShowFailed(this, AdStatus.NOT_READY)

        // The container moves into a new NativeAdView, and unregisterViews later looks for that view at child
        // index 0.
        view.removeView(container)
        val adView = NativeAdView(view.context)
        adView.addView(container)
        view.addView(adView)

        assets.headlineView?.let { adView.headlineView = it }
        assets.bodyView?.let { adView.bodyView = it }
        assets.callToActionView
            ?.let { adView.callToActionView = it }
        assets.iconView
            ?.let { adView.iconView = it }
        assets.advertiserView?.let { adView.advertiserView = it }
        assets.storeView?.let {
            adView.storeView = it
        }
        assets.priceView
            ?.let { adView.priceView = it }
        assets.starRatingView
            ?.let { adView.starRatingView = it }
        // Assigned only when the first child of the AdChoices slot is an AdChoicesView, like the
        // one built by createAdChoicesView.
        assets.adChoicesView?.getChildAt(0)?.let {
            (it as? AdChoicesView)?.let { adView.adChoicesView = it }
        }
        assets.mediaView?.let { mediaView ->
            cachedView?.let {
                when (it) {
                    is MediaView -> {
                        adView.mediaView = it
                        // The asset's scale type is copied onto the MediaView only when it differs
                        // from CENTER_INSIDE.
                        if (mediaView.scaleType != ImageView.ScaleType.CENTER_INSIDE) {
                            it.setImageScaleType(mediaView.scaleType)
                        }
                    }
                    is ImageView -> {
                        // A plain ImageView, as the base createMediaView may give, is bound as the
                        // image asset.
                        adView.imageView = it
                    }
                }
            }
        }
        wrapper?.let {
            // Held weakly, so the bridge does not keep the listener alive.
            it.setListenerRef(WeakReference(listener))
            getWrappedAd()?.registerViews(adView, container, assets, listener)
        }
        // Called after every asset view is assigned, so the NativeAdView knows them all when the
        // ad is bound.
        adView.setNativeAd(ad)
    }

    public override fun destroy() {
        super.destroy()
        // Nulling both fields lets a repeated destroy skip the second destroy calls.
        nativeAd?.destroy()
        nativeAd = null
        wrapper?.destroyAd()
        wrapper = null
    }

    public override fun isExpired(): Boolean {
        if (super.isExpired() || nativeAd == null) return true
        // This local shadows the field and holds the bridge's ad, not the Google NativeAd.
        val nativeAd = wrapper?.getAd()
        return if (nativeAd?.isExpired() == true) {
            val listener = listener
            // Logs only in debug mode with a listener; the result is true either way.
            if (listener != null && AdsDebugConfig.settings.debugMode) {
                // sourceId 32 uses sourceName; other ids are named through AdFormatNames.
                val format = if (sourceId == 32) sourceName else AdFormatNames.getName(sourceId)

                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "${listener.logTag} > $format: Content in Wrapper is Expired"
                )
            }
            true
        } else false
    }
}
