package com.velvovik.adapters.google

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.adapters.google.wrapper.AdBridge
import com.velvovik.mediation.g
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

internal class GoogleNativeAd(
    ad: NativeAd,
) : g() {

    private var nativeAd: NativeAd? = ad
    private var wrapper: AdBridge? = null
    private var cachedView: View? = null

    init {
        o0(ad.headline)
        k0(ad.body)
        l0(ad.callToAction)
        y0(ad.starRating)
        j0(ad.advertiser)
        z0(ad.store)
        v0(ad.price)
        i0("Ad")
        ad.icon?.let {
            p0(it.drawable)
            q0(it.uri)
        }
        // Stays false unless media content or a first image is found below.
        m0(false)
        ad.mediaContent?.let { mediaContent ->
            r0(mediaContent.aspectRatio)
            n0(mediaContent.hasVideoContent())
            m0(true)
            t0(mediaContent.mainImage)
        } ?: run {
            ad.images.firstOrNull()?.let { image ->
                m0(true)
                t0(image.drawable)
                u0(image.uri)
                r0(image.scale.toFloat())
                // When the scale gives 0 or 1, the ratio comes from the drawable's intrinsic size
                // instead, e.g. 1200 x 628 gives about 1.91.
                if (P() == 0f || P() == 1f) {
                    S()?.let {
                        r0(it.intrinsicWidth.toFloat() / it.intrinsicHeight)
                    }
                }
            }
        }
        s0(if (K()) 120 else 0)
    }

    private fun getWrappedAd(): g? =
        wrapper?.getAd() as? g

    public override fun B(context: Context): View {
        // When present, the wrapped ad supplies the AdChoices view.
        getWrappedAd()?.let {
            return it.B(context)
        }

        // 20dp square AdChoices icon
        return AdChoicesView(context).also {
            // For example, density 2.75 gives 55 px per side.
            val size = (context.resources.displayMetrics.density * 20).roundToInt()
            it.layoutParams = FrameLayout.LayoutParams(size, size)
        }
    }

    public override fun C(context: Context): View? {
        // Built once and reused; Z registers this same cached view, so without a prior call to C
        // no media view is bound.
        if (cachedView == null) {
            cachedView = nativeAd?.mediaContent?.let { mediaContent ->
                MediaView(context).apply { setMediaContent(mediaContent) }
            } ?: super.C(context)
        }
        return cachedView
    }

    fun bindWrapper(wrapper: AdBridge?) {
        this.wrapper = wrapper
        // The wrapped ad's values replace those read from the NativeAd in init, and a null F()
        // falls back to "Ad".
        getWrappedAd()?.let {
            s0(it.Q())
            r0(it.P())
            m0(it.J())
            t0(it.S())
            u0(it.T())
            x0(it.V())
            i0(it.F() ?: "Ad")
        }
    }

    public override fun Y(
        view: ViewGroup,
        container: ViewGroup,
        assets: com.velvovik.sdk.nativead.b
    ) {
        // This undoes the wrapping done in Z; it does nothing unless the NativeAdView sits at
        // child index 0.
        val nativeAdView = view.getChildAt(0) as? NativeAdView ?: return
        // Errors from the wrapped ad are swallowed, so the container is still restored as a direct
        // child of view.
        try {
            getWrappedAd()?.Y(nativeAdView, container, assets)
        } catch (ignored: Throwable) {}

        view.removeView(nativeAdView)
        (container.parent as? ViewGroup)?.removeView(container)
        view.addView(container)
    }

    public override fun Z(
        view: ViewGroup,
        container: ViewGroup,
        assets: com.velvovik.sdk.nativead.b,
        listener: com.velvovik.mediation.api.b
    ) {
        // After destroy, an error goes to the listener and nothing is bound.
        val ad = nativeAd ?: return listener.z(this, com.cleversolutions.ads.b.h)

        // The container moves into a new NativeAdView, and Y later looks for that view at child
        // index 0.
        view.removeView(container)
        val adView = NativeAdView(view.context)
        adView.addView(container)
        view.addView(adView)

        assets.getHeadlineView()?.let { adView.headlineView = it }
        assets.getBodyView()?.let { adView.bodyView = it }
        assets.getCallToActionView()
            ?.let { adView.callToActionView = it }
        assets.getIconView()
            ?.let { adView.iconView = it }
        assets.getAdvertiserView()?.let { adView.advertiserView = it }
        assets.getStoreView()?.let {
            adView.storeView = it
        }
        assets.getPriceView()
            ?.let { adView.priceView = it }
        assets.getStarRatingView()
            ?.let { adView.starRatingView = it }
        // Assigned only when the first child of the AdChoices slot is an AdChoicesView, like the
        // one built by B.
        assets.getAdChoicesView()?.getChildAt(0)?.let {
            (it as? AdChoicesView)?.let { adView.adChoicesView = it }
        }
        assets.getMediaView()?.let { mediaView ->
            cachedView?.let {
                when (it) {
                    is MediaView -> {
                        adView.mediaView = it
                        // CENTER_INSIDE on the asset view keeps the MediaView's own scale type;
                        // any other type is copied.
                        if (mediaView.imageScaleType != ImageView.ScaleType.CENTER_INSIDE) {
                            it.setImageScaleType(mediaView.imageScaleType)
                        }
                    }
                    is ImageView -> {
                        adView.imageView = it
                    }
                }
            }
        }
        wrapper?.let {
            // A weak reference keeps the bridge from holding the listener alive.
            it.setListenerRef(WeakReference(listener))
            getWrappedAd()?.Z(adView, container, assets, listener)
        }
        // Called after every asset view is assigned, so the complete view set is registered with
        // the ad.
        adView.setNativeAd(ad)
    }

    public override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
        wrapper?.destroyAd()
        wrapper = null
    }

    public override fun isExpired(): Boolean {
        // A destroyed ad counts as expired, as does one whose wrapped content reports expiry.
        if (super.isExpired() || nativeAd == null) return true
        val nativeAd = wrapper?.getAd()
        return if (nativeAd?.isExpired() == true) {
            val listener = getListener()
            if (listener != null && com.cleversolutions.ads.android.a.b.debugMode) {
                val format = if (f() == 32) b() else com.cleversolutions.ads.c.c(f())

                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "${listener.getLogTag()} > $format: Content in Wrapper is Expired"
                )
            }
            true
        } else false
    }
}
