/*
 * Adapts a loaded Pangle native ad to the mediation native model. Construction copies the SDK's
 * headline, body, call-to-action, icon URI and media flags into the base class. Later the renderer
 * asks for the ad-choices and media views and calls registerViews. That hands the layout and its
 * clickable views to the SDK with this object as the interaction listener, so shown and clicked
 * events reach the mediation listener.
 */
package com.velvovik.adapters.pangle

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationListener
import com.velvovik.sdk.nativead.NativeAdAssets
import kotlin.math.roundToInt

internal class PangleNativeAd(
    private val nativeAd: PAGNativeAd,
    placementId: String
) : MediationNativeAd(24, placementId), PAGNativeAdInteractionListener {
    override fun createAdChoicesView(context: Context): View? {
        val logoView = nativeAd.nativeAdData?.adLogoView ?: return null
        // Logo is sized to 25x15 dp
        val density = context.resources.displayMetrics.density
        // For example, at density 2.0 the logo becomes 50 by 30 pixels.
        logoView.layoutParams = FrameLayout.LayoutParams(
            (25f * density).roundToInt(),
            (density * 15f).roundToInt()
        )
        return logoView
    }

    override fun createMediaView(context: Context): View? {
        return nativeAd.nativeAdData?.mediaView
    }

    init {
        nativeAd.nativeAdData.run {
            setHeadline(title)
            setBody(description)
            setCallToAction(buttonText)
            setIconUri(icon?.imageUrl?.let { Uri.parse(it) })
            // The icon is given only as a URI; no drawable is set.
            setIconDrawable(null)
            // Video content is flagged only for the SDK's video media type.
            setHasVideoContent(mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo)
            setMediaAspectRatio(0f)
            setHasMedia(mediaView != null)
        }
    }

    override fun registerViews(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssets,
        listener: MediationListener
    ) {
        // The asset's clickable views and a list holding only the call-to-action view, when there
        // is one, are passed to the SDK as separate lists.
        val clickableViews = ArrayList<View>()
        assets.callToActionView?.let { clickableViews.add(it) }
        nativeAd.registerViewForInteraction(
            view,
            assets.clickableViews,
            clickableViews,
            null,
            this
        )
    }

    override fun onAdShowed() {
        listener?.onAdShown(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
    }
}
