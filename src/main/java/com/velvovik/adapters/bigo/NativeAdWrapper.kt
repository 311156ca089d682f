package com.velvovik.adapters.bigo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.g
import kotlin.math.roundToInt
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdOptionsView
import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.NativeAd

class NativeAdWrapper(
    ad: NativeAd,
    placementId: String
) : g(19, placementId), AdInteractionListener {

    /**
     * This is nulled on destroy. A null ad counts as expired and cannot be registered.
     */
    private var nativeAd: NativeAd? = ad
    private var mediaView: MediaView? = null

    init {
        o0(ad.title)
        k0(ad.description)
        l0(ad.callToAction)
        // Prefers a non-empty warning, then a non-empty advertiser, else null. The advertiser view
        // tag below follows the same warning check.
        j0(ad.warning?.takeIf { it.isNotEmpty() } ?: ad.advertiser.takeIf { it.isNotEmpty() })
        n0(ad.creativeType == NativeAd.CreativeType.VIDEO)
        if (ad.hasIcon()) {
            p0(ColorDrawable(Color.TRANSPARENT))
        }
        s0(0)
        r0(ad.mediaContentAspectRatio)
        R(ad.creativeId)
    }

    override fun Z(
        view: ViewGroup,
        container: ViewGroup,
        assets: com.velvovik.sdk.nativead.b,
        listener: com.velvovik.mediation.api.b
    ) {
        val nativeAd = nativeAd ?: throw UnsupportedOperationException()
        if (nativeAd.isExpired) {
            listener.G(this)
            return
        }
        // Bigo asset tags: 2 title, 6 description, 7 call to action, 3 advertiser, 8 warning
        assets.headlineView?.setTag(2)
        assets.bodyView?.setTag(6)
        assets.callToActionView?.setTag(7)
        assets.advertiserView?.setTag(
            if (nativeAd.warning.isEmpty()) {
                3
            } else {
                8
            }
        )
        // Only the container's first child is tried as the options view. Anything else passes
        // null.
        nativeAd.registerViewForInteraction(
            view,
            mediaView,
            assets.iconView,
            assets.adChoicesView?.getChildAt(0) as? AdOptionsView,
            assets.clickableViews
        )
    }

    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun isExpired(): Boolean {
        // A destroyed wrapper (nativeAd null) reports expired.
        return super.isExpired() || nativeAd?.isExpired != false
    }

    override fun C(context: Context): View {
        // Created once and reused, so registration gets the same view that was laid out.
        return mediaView ?: MediaView(context).also {
            mediaView = it
        }
    }

    override fun B(context: Context): View? {
        return AdOptionsView(context).apply {
            // 20 dp in pixels, e.g. 55 px at density 2.75.
            val size = (context.resources.displayMetrics.density * 20f).roundToInt()
            layoutParams = FrameLayout.LayoutParams(size, size)
        }

    }

    override fun onAdImpression() {
        listener?.s(this)
    }

    override fun onAdOpened() {

    }

    override fun onAdError(error: AdError) {
        listener?.z(this, error.toCASError())
    }

    override fun onAdClosed() {

    }

    override fun onAdClicked() {
        listener?.S(this)
    }
}
